/*
 * Parses a device-description XML document with SAX and copies the trimmed text of five elements
 * into the SsdpInstance2 given to the constructor. startElement records the current element's name
 * and starts a fresh text buffer. characters appends each chunk to that buffer and, once the text
 * so far is non-blank, writes it to the field matching the element name. Text that arrives in
 * several characters calls is rewritten on each call, so the field ends up holding the whole
 * accumulated value. Elements with other names leave the object unchanged.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceInfoXmlHandler extends DefaultHandler {
    public String currentElement;
    public SsdpInstance2 info;
    public StringBuffer textBuffer;

    public DeviceInfoXmlHandler(SsdpInstance2 mediaInfo) {
        this.info = mediaInfo;
    }

    @Override
    public void startElement(String str, String str2, String str3, Attributes attributes) {
        // A new buffer per element keeps the text of the previous element out of this one.
        this.textBuffer = new StringBuffer();
        // The qualified name is preferred and the local name is the fallback; if both are empty,
        // the previous element's name stays current.
        if (!TextUtils.isEmpty(str3)) {
            this.currentElement = str3;
        } else if (!TextUtils.isEmpty(str2)) {
            this.currentElement = str2;
        }
    }

    @Override
    public void characters(char[] cArr, int i, int i2) {
        if (i2 > 0) {
            this.textBuffer.append(cArr, i, i2);
        }
        // Whitespace-only text, such as indentation between tags, trims to empty and assigns
        // nothing.
        String trim = this.textBuffer.toString().trim();
        if (trim.length() > 0) {
            String str = this.currentElement;
            // The value 65535 marks "no match": it reaches none of the branches below, so unknown
            // element names are ignored.
            char c = 65535;
            String str2 = trim;
            // The string switch runs as a hashCode dispatch followed by equals, so a name whose
            // hash collides with another still has to match exactly.
            switch (str.hashCode()) {
                case -1341770089:
                    if (str.equals("wifi-mac")) {
                        c = 0;
                        break;
                    }
                    break;
                case -1113100990:
                    if (str.equals("serial-number")) {
                        c = 1;
                        break;
                    }
                    break;
                case -309156263:
                    if (str.equals("ethernet-mac")) {
                        c = 2;
                        break;
                    }
                    break;
                case -65835318:
                    if (str.equals("network-name")) {
                        c = 3;
                        break;
                    }
                    break;
                case 440261732:
                    if (str.equals("advertising-id")) {
                        c = 4;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                this.info.wifiMac = str2;
            } else if (c == 1) {
                this.info.serialNumber = str2;
            } else if (c == 2) {
                this.info.ethMac = str2;
            } else if (c == 3) {
                this.info.wifiSsid = str2;
            } else if (c == 4) {
                this.info.advertisingId = str2;
            }
        }
    }
}
