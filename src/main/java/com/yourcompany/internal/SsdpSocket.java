/*
 * Sends SSDP M-SEARCH requests and reads replies and announcements, turning the accepted ones into
 * SsdpInstance2 objects. Searches leave from an ephemeral-port unicast socket, so direct replies
 * return to that socket and are read by receiveUnicast. NOTIFY announcements arrive on the
 * multicast socket bound to LOCAL_PORT and are read by receiveMulticast. Both sockets open
 * together on the first send or receive. Both receive paths share parseResponse, which filters by
 * target type and drops byebye notices. Group address and ports are static, so any change applies
 * to every instance.
 */
package com.yourcompany.internal;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Scanner;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Logger;

/**
 * SSDP discovery socket. Creates and binds the sockets used for SSDP search.
 */


public class SsdpSocket {

    public static final String TAG = "ra";
    public static final String SOCKET_TAG = "BelsarioSSDPSocket";
    /**
     * Where searches go and which port the announcement socket binds: the SSDP group by default;
     * runs and tests point them at this machine (system properties belsario.ssdp.address,
     * belsario.ssdp.port, belsario.ssdp.localPort, or setMulticastGroup). A local port of 0 binds
     * any free port, so a TV stand-in on this machine can hold the search port.
     */
    public static String MULTICAST_ADDRESS = System.getProperty("belsario.ssdp.address", "239.255.255.250");
    /**
     * Integer.getInteger falls back to the default when the property is absent or not a number.
     */
    public static int MULTICAST_PORT = Integer.getInteger("belsario.ssdp.port", 1900);
    /**
     * Defaults to whatever MULTICAST_PORT resolved to at class load, so setting only the port
     * property moves both ports.
     */
    public static int LOCAL_PORT = Integer.getInteger("belsario.ssdp.localPort", MULTICAST_PORT);

    /**
     * Only rewrites the static fields. Sockets that are already open keep their port and group, so
     * call this before the first openSockets; buildSearchRequest picks up the new values at once.
     */
    public static void setMulticastGroup(String address, int port, int localPort) {
        MULTICAST_ADDRESS = address;
        MULTICAST_PORT = port;
        LOCAL_PORT = localPort;
    }
    public static final int DEFAULT_TIMEOUT = 20;

    /**
     * Search and notification targets; parseResponse keeps only those that shouldProcessDeviceType
     * accepts.
     */
    public static final String SEARCH_ALL = "ssdp:all";
    public static final String SEARCH_ROOT_DEVICE = "upnp:rootdevice";
    public static final String LGE_WEBOS_SERVICE_TYPE = "urn:lge-com:service:webos-second-screen:1";
    public static final String UDAP_ROOT_SERVICE_TYPE = "udap:rootservice";
    public static final String DIAL_SERVICE_TYPE = "urn:dial-multiscreen-org:service:dial:1";
    public static final String ROKU_ECP_TYPE = "roku:ecp";
    public static final String SONY_IRCC_SERVICE_TYPE = "urn:schemas-sony-com:service:IRCC:1";
    public static final String SONY_SCALAR_SERVICE_TYPE = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String AV_TRANSPORT_SERVICE_TYPE =
        "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String MEDIA_RENDERER_DEVICE_TYPE =
        "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String CONNECTION_MANAGER_SERVICE_TYPE =
        "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String RENDERING_CONTROL_SERVICE_TYPE =
        "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String WAN_DEVICE_TYPE =
        "urn:schemas-upnp-org:device:WANDevice:1";
    public static final String WFA_DEVICE_TYPE = "urn:schemas-wifialliance-org:device:WFADevice:1";

    public static final String MANAGEABLE_DEVICE_TYPE = "urn:schemas-upnp-org:device:ManageableDevice:2";
    public static final String CONFIGURATION_MANAGEMENT_SERVICE_TYPE =
            "urn:schemas-upnp-org:service:ConfigurationManagement:2";


    public static final String NOTIFY_REQUEST_LINE = "NOTIFY * HTTP/1.1";
    public static final String M_SEARCH_REQUEST_LINE = "M-SEARCH * HTTP/1.1";
    public static final String HTTP_OK_STATUS_LINE = "HTTP/1.1 200 OK";
    public static final String CRLF = "\r\n";


    public static final String NTS_ALIVE = "ssdp:alive";
    public static final String NTS_BYEBYE = "ssdp:byebye";
    public static final String NTS_UPDATE = "ssdp:update";

    public static final String HEADER_ST = "ST"; // search target
    public static final String HEADER_NT = "NT"; // notification type
    public static final String HEADER_NTS = "NTS"; // notification subtype
    public static final String HEADER_LOCATION = "LOCATION";
    public static final String HEADER_SERVER = "SERVER";
    public static final String HEADER_USN = "USN";
    public static final String HEADER_APPLICATION_URL = "Application-URL";
    public static final String HEADER_CACHE_CONTROL = "CACHE-CONTROL";

    public DatagramSocket unicastSocket;
    public MulticastSocket multicastSocket;
    public InetAddress multicastAddress;

    /**
     * Set only after every step of openSockets succeeds; the send and receive methods open the
     * sockets lazily while it is false.
     */
    public boolean socketsOpen = false;

    public static String buildSearchRequest(String searchHeader) {
        return M_SEARCH_REQUEST_LINE +
                CRLF +
                "HOST: " + MULTICAST_ADDRESS + ":" + MULTICAST_PORT + CRLF +
                "MAN" + ": \"ssdp:discover\"" + CRLF +
                "MX: 3" + CRLF +
                "ST: " + searchHeader +
                CRLF +
                CRLF;
    }

    public void openSockets() throws IOException {

        // Create two sockets. One for receiving announcements, and one for sending search messages.
        try {
            // No port is given, so the system picks a free one; replies to searches sent from it
            // are addressed back to that port.
            unicastSocket = new DatagramSocket();
            unicastSocket.setReuseAddress(true);
            multicastAddress = InetAddress.getByName(MULTICAST_ADDRESS);
            // Bound to LOCAL_PORT, the port on which announcements are received.
            multicastSocket = new MulticastSocket(LOCAL_PORT);
            multicastSocket.setReuseAddress(true);
            // A unicast address set for runs on this machine has no group to join.
            if (multicastAddress.isMulticastAddress()) {
                multicastSocket.joinGroup(multicastAddress);
            }
            multicastSocket.setBroadcast(true);

            socketsOpen = true;
        } catch (SocketException e) {
            // Either failure closes whatever was already created and rethrows, leaving socketsOpen
            // false; socket errors are also logged.
            Logger.w(TAG, "Could not create SSDP client socket. " + e.toString());
            closeSockets();
            throw e;
        } catch (IOException e) {
            closeSockets();
            throw e;
        }
    }

    public void sendSearch(String searchFor) throws IOException {

        // create sockets if necessary
        if (!socketsOpen) {
            openSockets();
        }

        try {
            String searchMessage = buildSearchRequest(searchFor);
            Logger.v(TAG, "Sending search message =" + searchMessage);
            byte searchMessageData[];
            // getBytes encodes with the platform default charset.
            searchMessageData = searchMessage.getBytes();
            // Addressed to the group and MULTICAST_PORT but sent from the unicast socket, so
            // replies come back to its port.
            DatagramPacket sendPacket = new DatagramPacket(searchMessageData, searchMessageData.length, multicastAddress, MULTICAST_PORT);
            unicastSocket.send(sendPacket);
        } catch (IOException e) {
            Logger.w(TAG, "Could not send SSDP request " + e.toString());
            throw e;
        }
    }

    public SsdpInstance2 receiveUnicast() throws IOException {

        // create sockets if necessary
        if (!socketsOpen) {
            openSockets();
        }


        // Datagrams longer than 4096 bytes are cut to the buffer length, and the rest is
        // discarded.
        byte receiveData[] = new byte[4096];

        DatagramPacket packet;
        packet = new DatagramPacket(receiveData, receiveData.length);
        Logger.v(SOCKET_TAG, "Waiting for unicast SSDP response");
        // Blocks until a datagram arrives, since no timeout is set here.
        unicastSocket.receive(packet);

        Logger.v(SOCKET_TAG, "Received unicast SSDP response");

        String response = new String(packet.getData(), 0, packet.getLength());
        // May return null, because searches, byebye notices and types that are not accepted all
        // yield null.
        SsdpInstance2 ssdpDevice = parseResponse(response);

        return ssdpDevice;
    }

    public SsdpInstance2 receiveMulticast() throws IOException {

        // create sockets if necessary
        if (!socketsOpen) {
            openSockets();
        }


        byte receiveData[] = new byte[4096];
        DatagramPacket packet;
        packet = new DatagramPacket(receiveData, receiveData.length);
        Logger.v(SOCKET_TAG, "Waiting for multicast SSDP response");
        multicastSocket.receive(packet);

        Logger.v(SOCKET_TAG, "Received multicast SSDP response");

        String response = new String(packet.getData(), 0, packet.getLength());
        // Same parsing as receiveUnicast. Announcements use NT, which parseResponse stores in the
        // same slot as ST.
        SsdpInstance2 ssdpDevice = parseResponse(response);

        return ssdpDevice;
    }

    public void closeSockets() {

        // The unicast socket is created first, so if it is null neither socket exists.
        if (this.unicastSocket == null) {
            return;
        }
        this.unicastSocket.close();

        if (this.multicastSocket == null) {
            return;
        }
        try {
            // Leaves the group only when one was joined. A failure to leave is logged, and the
            // socket still closes.
            if (multicastAddress.isMulticastAddress()) {
                this.multicastSocket.leaveGroup(multicastAddress);
            }
        } catch (IOException e) {
            Logger.w(TAG, "IOException " + e.toString());
        }
        this.multicastSocket.close();
    }

    @VisibleForTesting
    public boolean shouldProcessDeviceType(String deviceType) {
        // These five targets are always accepted. WAN and WFA device types are accepted only while
        // their feature flags are on, and the flags are read from ConfigManager on each call.
        if (deviceType.equals(DIAL_SERVICE_TYPE) ||
                deviceType.equals(ROKU_ECP_TYPE) ||
                deviceType.equals(LGE_WEBOS_SERVICE_TYPE) ||
                deviceType.equals(MEDIA_RENDERER_DEVICE_TYPE) ||
                deviceType.equals(SONY_SCALAR_SERVICE_TYPE)) {
            return true;
        }

        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
            if (deviceType.equals(WAN_DEVICE_TYPE)) {
                return true;
            }
        }

        if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
            if (deviceType.equals(WFA_DEVICE_TYPE)) {
                return true;
            }
        }

        return false;
    }

    @VisibleForTesting
    public boolean isSocketsOpen() {
        return socketsOpen;
    }

    public final SsdpInstance2 parseResponse(String response) {
        SsdpInstance2 targetDevice = null;
        Scanner scanner = null;

        String firstLine;
        scanner = new Scanner(response.trim());
        // An empty or all-whitespace datagram has no first line, and nextLine then throws
        // NoSuchElementException.
        firstLine = scanner.nextLine();

        // Search requests from other clients also arrive on the multicast port and describe no
        // device.
        if (firstLine.startsWith("M-SEARCH")) {
            // received a search
            Logger.v(TAG, "Received M-SEARCH message - ignoring.");
            return null;
        }

        if (firstLine.equalsIgnoreCase(NOTIFY_REQUEST_LINE)) {
            // multicast from a device
            Logger.v(TAG, "Received multicast NOTIFY");
        }

        String location = "NONE";
        String st = "NONE";
        String nts = "NONE";
        String server = "NONE";
        String usn = "NONE";

        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            int colonIndex = line.indexOf(':');
            // Lines after the first that contain no colon are skipped.
            if (colonIndex < 0) {
                continue;
            }
            String name = line.substring(0, colonIndex);
            String value = line.substring(colonIndex + 1).trim();

            if (name.equalsIgnoreCase(HEADER_LOCATION)) {
                location = value;
            } else if (name.equalsIgnoreCase(HEADER_ST) || name.equalsIgnoreCase(HEADER_NT)) {
                // Search replies carry ST and NOTIFY messages carry NT. Both fill st, and a later
                // header overwrites an earlier one.
                st = value;
            } else if (name.equalsIgnoreCase(HEADER_NTS)) {
                nts = value;
            } else if (name.equalsIgnoreCase(HEADER_SERVER)) {
                server = value;
            } else if (name.equalsIgnoreCase(HEADER_USN)) {
                usn = value;
            }

        }

        // Without a LOCATION header, location stays "NONE", which has no host, so ip is null.
        String ip = Uri.parse(location).getHost();

        Logger.v(TAG, "==========SSDP multicast message========");
        Logger.v(TAG, "firstLine:" + firstLine);
        Logger.v(TAG, "location:" + location);
        Logger.v(TAG, "st:" + st);
        Logger.v(TAG, "nts:" + nts);
        Logger.v(TAG, "usn:" + usn);
        Logger.v(TAG, "server:" + server);
        Logger.v(TAG, "ip:" + (ip == null ? "null" : ip));
        Logger.v(TAG, "=======================================");


        // Returns null for every type shouldProcessDeviceType rejects and for byebye notifications.
        if (shouldProcessDeviceType(st) && !nts.equalsIgnoreCase(NTS_BYEBYE)) {
            // The device keeps st, ip, server, usn and location exactly as parsed, including
            // "NONE" for any absent header.
            targetDevice = new SsdpInstance2(st, ip, server, usn, location);
        }

        return targetDevice;
    }

}
