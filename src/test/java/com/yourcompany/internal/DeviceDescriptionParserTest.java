/*
 * Feeds UPnP device-description XML through DeviceDescriptionParser as SAX events and checks what
 * the parser writes into an SsdpInstance2; one more test parses a raw SSDP NOTIFY instead. The
 * parse helper wraps the given device elements in a root whose default namespace is the UPnP
 * device one and which binds a second namespace to the av prefix, so the parser sees namespaced
 * elements as in a real description.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class DeviceDescriptionParserTest {

    private static SsdpInstance2 parse(String searchTarget, String deviceElements) throws Exception {
        // The service starts with the search target, a loopback address and a USN of uuid:bdp::
        // followed by the target. Fields that the description lacks keep these values.
        SsdpInstance2 service = new SsdpInstance2(searchTarget, "127.0.0.6", "Linux UPnP/1.0", "uuid:bdp::" + searchTarget,
                "http://127.0.0.6:8080/dd.xml");
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness, SAX hands the handler local names and namespace URIs, so
        // av:X_DIALEX_DeviceID arrives as X_DIALEX_DeviceID in the av namespace.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(
                "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:av=\"urn:schemas-sony-com:av\">"
                        + "<specVersion><major>1</major></specVersion><device>" + deviceElements + "</device></root>")),
                new DeviceDescriptionParser(service));
        return service;
    }

    @Test
    public void sonyBluRayTakesItsDialIdAndIsTypedAsBdp() throws Exception {
        SsdpInstance2 service = parse(SsdpSocket.DIAL_SERVICE_TYPE,
                "<friendlyName>Sony Blu-ray</friendlyName><manufacturer>Sony Corporation</manufacturer>"
                        + "<modelName>Blu-ray Disc Player</modelName><modelNumber>BDP-1</modelNumber>"
                        + "<UDN>uuid:0000-a6</UDN><av:X_DIALEX_DeviceID>BDP-a6</av:X_DIALEX_DeviceID>"
                        + "<av:X_DIALEX_DeviceType>BDP_DIAL</av:X_DIALEX_DeviceType>");

        assertEquals("Sony Blu-ray", service.friendlyName);
        assertEquals("Blu-ray Disc Player", service.modelName);
        assertEquals("uuid:0000-a6", service.deviceId);
        assertEquals("BDP-a6", service.serviceUuid);
        assertEquals(ScreenType2.SONY_BDP, service.getDeviceType());
    }

    @Test
    public void sonyDialWithoutBluRayTypeIsABadDevice() throws Exception {
        SsdpInstance2 service = parse(SsdpSocket.DIAL_SERVICE_TYPE,
                "<manufacturer>Sony Corporation</manufacturer><modelName>TV</modelName>");

        // With no X_DIALEX_DeviceID, serviceUuid stays the constructor's USN. Without the BDP_DIAL
        // type, this DIAL service is typed as a bad device.
        assertEquals("uuid:bdp::" + SsdpSocket.DIAL_SERVICE_TYPE, service.serviceUuid);
        assertEquals(ScreenType2.BAD_DEVICE, service.getDeviceType());
    }

    @Test
    public void samsungProductCapDecidesTizen() throws Exception {
        SsdpInstance2 service = parse(SsdpSocket.DIAL_SERVICE_TYPE,
                "<manufacturer>Samsung Electronics</manufacturer><ProductCap>Resolution:1920X1080,Tizen</ProductCap>");

        assertEquals("Samsung Tizen TV", service.modelDetails);
    }

    @Test
    public void aNameWithAnEntityIsKeptWhole() throws Exception {
        // SAX may deliver the text around the decoded entity in several characters calls, so the
        // name must join all of them to equal Den & Kitchen.
        SsdpInstance2 service = parse(SsdpSocket.DIAL_SERVICE_TYPE, "<friendlyName>Den &amp; Kitchen</friendlyName>");

        assertEquals("Den & Kitchen", service.friendlyName);
    }

    @Test
    public void aHeaderLineWithoutAColonIsSkipped() {
        // The second header line has no colon. Parsing must skip it and still take the address
        // from LOCATION.
        SsdpInstance2 service = new SsdpSocket().parseResponse("NOTIFY * HTTP/1.1\r\nCache-Control max-age=1800\r\n"
                + "NT: " + SsdpSocket.DIAL_SERVICE_TYPE + "\r\nNTS: ssdp:alive\r\nLOCATION: http://127.0.0.6:8080/dd.xml\r\n");

        assertNotNull(service);
        assertEquals("127.0.0.6", service.ipAddress);
    }
}
