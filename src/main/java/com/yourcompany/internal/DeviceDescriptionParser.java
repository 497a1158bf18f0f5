/*
 * A SAX handler that copies fields from a device description XML into the SsdpInstance2 it was
 * given. startElement records the element name and clears the text buffer. Inside a device
 * element, characters accumulates text and stores it in the field matching that element, and
 * endElement then clears the element name. When a device element closes, the Vizio/Amazon, Samsung
 * and Sony overrides run in that order. They may rewrite ids and model details using values
 * gathered earlier.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Logger;

/**
 * DeviceDescriptionParser parses the device XML description, extracts the required info and stores it in the given device info.
 */
public class DeviceDescriptionParser extends DefaultHandler {
    public static String TAG = "sa";
    public boolean inDevice = false;
    @VisibleForTesting
    public String currentElement = null;
    @VisibleForTesting
    public String dialDeviceId;
    @VisibleForTesting
    public String dialDeviceType;
    @VisibleForTesting
    public String productCap;
    public SsdpInstance2 info;
    /**
     * Holds the current element's text across characters calls, since a SAX parser may deliver one
     * element's text in several chunks.
     */
    private final StringBuilder text = new StringBuilder();

    public DeviceDescriptionParser(SsdpInstance2 info) {
        super();
        this.info = info;
        // These UNKNOWN defaults act as sentinels. applySonyBlurayOverride skips a device whose id
        // is still UNKNOWN, and a productCap left at UNKNOWN makes a Samsung set count as Orsay.
        this.dialDeviceId = "UNKNOWN";
        this.dialDeviceType ="UNKNOWN";
        this.productCap = "UNKNOWN";
    }

    public SsdpInstance2 getInfo() {
        return this.info;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentElement = localName;
        // Clearing on every start keeps text from the previous element out of the new one.
        text.setLength(0);

        if (localName.equalsIgnoreCase("device")) {
            inDevice = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The overrides run each time a device element closes, using manufacturer and the parser's
        // own fields as they stand at that moment.
        if (localName.equalsIgnoreCase("device")) {
            inDevice = false;

            // Manufacturer specific overrides
            applyVizioAmazonOverride();

            applySamsungModelName();

            applySonyBlurayOverride();
        }
        // With no element name, characters drops the whitespace between elements, so it cannot
        // overwrite the field just read.
        currentElement = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!inDevice || currentElement == null) return;
        text.append(ch, start, length);
        // Each chunk re-stores the whole buffer, so a name split into "Living " and "Room" ends up
        // as "Living Room" in the field.
        String value = text.toString();

        if (currentElement.equalsIgnoreCase("deviceType")) {
            info.deviceServiceType = value;
        } else if (currentElement.equalsIgnoreCase("manufacturer")) {
            info.manufacturer = value;
        } else if (currentElement.equalsIgnoreCase("modelName")) {
            info.modelName = value;
        } else if (currentElement.equalsIgnoreCase("modelNumber")) {
            info.modelNumber = value;
        } else if (currentElement.equalsIgnoreCase("modelDescription")) {
            info.modelDescription = value;
        } else if (currentElement.equalsIgnoreCase("friendlyName")) {
            info.friendlyName = value;
        } else if (currentElement.equalsIgnoreCase("UDN")) {
            info.deviceId = value;
        } else if (currentElement.equalsIgnoreCase("serialNumber")) {
            info.serialNumber = value;
        }
        // Samsung specific element, used to tell Tizen from Orsay devices
        else if(currentElement.equalsIgnoreCase("ProductCap")){
            // productCap, dialDeviceId and dialDeviceType are kept on the parser, not on info, and
            // are not reset between device elements of one document.
            this.productCap = value;
        }
        // Sony specific elements
        else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceID")) {
            this.dialDeviceId = value;
        } else if (currentElement.equalsIgnoreCase("X_DIALEX_DeviceType")) {
            this.dialDeviceType = value;
        }
    }

    @VisibleForTesting
    public void applyVizioAmazonOverride() {
        // Vizio and Amazon devices take their unique ID from the UUID of the device info
        if (this.info.manufacturer.toLowerCase().contains("vizio") ||
                this.info.manufacturer.toLowerCase().contains("amazon")) {
            // A uuid() of "NONE" is skipped, leaving usn and serviceUuid as they were.
            String uuid = info.uuid();
            if (!uuid.equalsIgnoreCase("NONE")) {
                info.usn = uuid;
                info.serviceUuid = uuid;
            }
        }
    }

    @VisibleForTesting
    public void applySamsungModelName() {
        if (this.info.manufacturer.toLowerCase().contains("samsung")) {
            //Check if it is a tizen device then we mark it as Samsung Tizen TV
            this.info.modelDetails = (this.productCap.toLowerCase().contains("tizen")) ? "Samsung Tizen TV" : "Samsung Orsay TV";
        }
    }

    @VisibleForTesting
    public void applySonyBlurayOverride() {
        // Print the Dial Device ID and Type for logging purposes
        Logger.i(TAG, String.format("FN=%s manufacturer=%s serviceURL=%s SonyDialEX_DIAL=%s SonyDialEX_DeviceType=%s", info.friendlyName, info.manufacturer, info.xmlUrl, this.dialDeviceId, this.dialDeviceType));
        // Sony Blu-ray players take their unique ID from the X_DIALEX_DeviceID tag
        if (this.info.manufacturer.toLowerCase().contains("sony") && this.dialDeviceType.equalsIgnoreCase("BDP_DIAL")
                && !this.dialDeviceId.equalsIgnoreCase("UNKNOWN")) {
            Logger.i(TAG, "Updating belsarioUniqueID for Sony BDP device to " + this.dialDeviceId);
            info.serviceUuid = this.dialDeviceId;
            info.modelDetails = "Sony Blu-ray Player";
        }
    }

    public String getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(String currentElement) {
        this.currentElement = currentElement;
        // Clears the buffer just as startElement does, so text appended next belongs only to the
        // new element.
        text.setLength(0);
    }

    public String getDialDeviceId() {
        return dialDeviceId;
    }

    public void setDialDeviceId(String dialDeviceId) {
        this.dialDeviceId = dialDeviceId;
    }

    public String getDialDeviceType() {
        return dialDeviceType;
    }

    public void setDialDeviceType(String dialDeviceType) {
        this.dialDeviceType = dialDeviceType;
    }

    public String getProductCap() {
        return productCap;
    }

    public void setProductCap(String productCap) {
        this.productCap = productCap;
    }
}
