/*
 * SAX handler that looks for an "app" element, matched by local or qualified name in any letter
 * case, whose id attribute equals the wanted appId ignoring case. On the first match it sets found
 * and throws SAXParserSuccessInterruptionException to stop parsing at once, and the caller reads
 * found afterwards.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class AppIdXmlHandler extends DefaultHandler {

    public static String TAG = "com.yourcompany.internal.a4";

    /**
     * Stays false when the whole document is parsed without a match.
     */
    public Boolean found = false;
    public String appId = null;

    public AppIdXmlHandler(String appId) {
        this.appId = appId;
    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("app")) || (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("app"))) {
            String id = attributes.getValue("id");
            // appId must be non-null. An element with no id attribute gives null here, which never
            // matches.
            if (appId.equalsIgnoreCase(id)) {
                Logger.d(TAG, "Found app with id " + appId);
                found = true;
                throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

    }
}
