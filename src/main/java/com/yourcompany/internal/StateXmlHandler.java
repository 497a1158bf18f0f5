/*
 * SAX handler that scans a response for a name element matching targetName and reads the app state
 * from the first state element. startElement sets inName or inState, characters appends text to
 * the matching buffer, and endElement compares the name or parses the state into the public state
 * and installableUrl fields. Parsing ends at the first closing state tag by throwing the success
 * interruption exception, so callers read found, state and installableUrl after catching it.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class StateXmlHandler extends DefaultHandler {
    public static String TAG = "com.yourcompany.internal.r2";
    public String targetName;
    /**
     * found stays false and state stays INVALID when no matching element is seen.
     */
    public Boolean found = false;
    public AppStatus state = AppStatus.INVALID;
    public String installableUrl = null;

    public boolean inName;
    public StringBuilder nameBuffer;

    public boolean inState;
    public StringBuilder stateBuffer;

    public StateXmlHandler(String targetName)
    {
        super();

        // Initialize member variables
        this.targetName = targetName;
        this.inName = false;
        this.nameBuffer = new StringBuilder();

        this.inState = false;
        this.stateBuffer = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException
    {
    }

    @Override
    public void endDocument() throws SAXException
    {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException
    {
        // The tag may arrive in localName or qName depending on namespace handling, so both are
        // checked.
        if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("name"))
                || (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("name")))
        {
            inName = true;
        }
        else if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("state"))
                || (!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("state")))
        {
            inState = true;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException
    {
        // Only localName is compared at the end tag. The name buffer is reset after each name, so
        // every name element is compared on its own, and found becomes true if any of them equals
        // targetName, ignoring case.
        if (localName.equalsIgnoreCase("name") && inName)
        {
            inName = false;

            Logger.v(TAG, "Name = " + nameBuffer.toString());
            if (nameBuffer.toString().equalsIgnoreCase(targetName))
            {
                found = true;
            }
            nameBuffer.setLength(0);
        }
        else if (localName.equalsIgnoreCase("state"))
        {
            // The end of the state element ends parsing of the relevant data.
            if (inState)
            {
                inState = false;

                state = parseState(stateBuffer.toString());
                Logger.v(TAG, "State = " + stateBuffer.toString() + " " + state.toString());
            }

            // Short-circuit parsing
            throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException
    {
        // Text is routed by the flags alone. Characters can arrive in several chunks, which is why
        // both buffers append rather than assign.
        if (inName)
        {
            nameBuffer.append(ch, start, length);
        }
        else if (inState)
        {
            stateBuffer.append(ch, start, length);
        }
    }

    /**
     * The text before the first '=', upper-cased, must name an AppStatus constant, or valueOf
     * throws. For INSTALLABLE the text after it is kept: "installable=U" sets installableUrl to U.
     * "installable=" sets installableUrl to the empty string.
     */
    public AppStatus parseState(String stateString)
    {
        // The limit of 2 keeps any further '=' inside the URL: "installable=a=b" gives the tokens
        // "installable" and "a=b".
        String[] tokens = stateString.split("=", 2);

        AppStatus result = AppStatus.valueOf(tokens[0].toUpperCase());

        if (result == AppStatus.INSTALLABLE)
        {
            String lInstallableUrl = tokens[1];
            if (lInstallableUrl != null) {
                installableUrl = lInstallableUrl;
            }
        }
        return result;
    }
}
