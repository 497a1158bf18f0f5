package com.yourcompany.internal;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Multicasts an MSF discover request and parses the "alive" replies. The socket opens on first
 * send or receive.
 */
public class MsfDiscoveryClient {

    public static final String TAG = "v7";

    /**
     * The MSF group by default; runs and tests point it at this machine (system properties
     * belsario.msf.address, belsario.msf.port, belsario.msf.localPort, or setMulticastGroup).
     */
    public static String MSF_MULTICAST_ADDRESS = System.getProperty("belsario.msf.address", "224.0.0.7");
    /**
     * The socket binds the same port it sends to, so it also receives its own discover packet;
     * parseAliveMessage drops it. A local port of 0 binds any free port instead, so a TV stand-in
     * on this machine can hold the MSF port.
     */
    public static int MSF_PORT = Integer.getInteger("belsario.msf.port", 8001);
    public static int LOCAL_PORT = Integer.getInteger("belsario.msf.localPort", MSF_PORT);

    public static void setMulticastGroup(String address, int port, int localPort) {
        MSF_MULTICAST_ADDRESS = address;
        MSF_PORT = port;
        LOCAL_PORT = localPort;
    }
    public static final String TYPE_KEY = "type";
    public static final String SID_KEY = "sid";
    public MulticastSocket socket;
    public InetAddress groupAddress;
    public InetSocketAddress socketAddress;

    @VisibleForTesting
    public boolean joined = false;

    public void openSocket() throws IOException {
        try {
            groupAddress = InetAddress.getByName(MSF_MULTICAST_ADDRESS);
            socketAddress = new InetSocketAddress(MSF_MULTICAST_ADDRESS, MSF_PORT);
            socket = new MulticastSocket(LOCAL_PORT);
            try {
                // A receive waits at most 500 ms. After that it throws SocketTimeoutException, an
                // IOException, out of receiveResponse.
                socket.setSoTimeout(500);
                // A unicast address set for runs on this machine has no group to join.
                if (groupAddress.isMulticastAddress()) {
                    socket.joinGroup(groupAddress);
                }
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            // Set only after joinGroup returns, so a failed open is tried again on the next send
            // or receive.
            joined = true;
        } catch (SocketException e) {
            Logger.w(TAG, "Could not create MSF client socket. " + e.toString());
            // Only a SocketException is logged here. Other IOExceptions from joinGroup pass
            // through unlogged.
            throw e;
        }
    }

    public void sendDiscovery() throws IOException {
        if (!joined) {
            openSocket();
        }

        String data = "{\"type\":\"discover\"}";
        try {

            DatagramPacket request = new DatagramPacket(
                    data.getBytes(), data.length(), socketAddress);
            socket.send(request);

        } catch (IOException e) {
            Logger.w(TAG, "Could not send MSF discovery request " + e.toString());
            throw e;
        }
    }

    public SamsungMsfInstance receiveResponse() throws IOException {

        if (!joined) {
            openSocket();
        }

        // A reply longer than 4096 bytes is cut off and then normally fails JSON parsing, giving
        // null.
        byte[] responseData = new byte[4096];
        DatagramPacket dgram_packet = new DatagramPacket(responseData, responseData.length);
        socket.receive(dgram_packet);
        String dataStr = new String(dgram_packet.getData(), 0, dgram_packet.getLength());
        return parseAliveMessage(dataStr);
    }

    /**
     * Returns null for text that is not JSON, for a missing type, for the echoed discover and for
     * any type other than alive.
     */
    public SamsungMsfInstance parseAliveMessage(String dataStr) {
        //{"type": "alive" ,
        // "data" : {"v2":{"id" : "myapp" , "type" : "basic" , "uri" : "http://192.168.21.25:8001/api/v2/apps/myapp", "tags": {"b":"1","c":"2"}}}}
        try {
            JSONObject json = new JSONObject(dataStr);

            if (json.has(TYPE_KEY)) {
                // Parse the the JSON object to get the URI field in
                //"data":{"v2":{"id":"0","type":"basic","uri": "http://192.168.21.25:8080/test/0"}

                String type = json.getString(TYPE_KEY);
                if (type.equalsIgnoreCase("discover")) {
                    //this is probably the discover packet we sent out. Ignore
                    return null;
                }

                if (!type.equalsIgnoreCase("alive")) {
                    // we don't have a way to handle other messages so ignore
                    return null;
                }

                Logger.v(TAG, "Received alive message =" + json.toString());
                // If data.v2.uri is absent, the uri stays "" and the host parsed below is null.
                String uri = "";
                if (json.has("data")) {
                    JSONObject dataObj = json.getJSONObject("data");
                    if (dataObj.has("v2")) {
                        JSONObject v2Obj = dataObj.getJSONObject("v2");
                        if (v2Obj.has("uri")) {
                            uri = v2Obj.getString("uri");
                        }
                    }
                }

                String serviceId = json.optString(SID_KEY);

                // optString gives "" for a missing key, so the empty check is what fires. The
                // service ID then falls back to the uri.
                if ((serviceId == null) || (serviceId.isEmpty())){
                    Logger.w(TAG, "SID is invalid, setting service ID to service url");
                    serviceId =uri;
                }

                String ipAddress = Uri.parse(uri).getHost();
                return new SamsungMsfInstance(serviceId, ipAddress, uri);

            }
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException " + Log.getStackTraceString(e));
        }

        return null;
    }


    public void closeSocket() {
        if (socket == null) {
            return;
        }
        try {
            // A failure to leave the group is only logged; the socket is closed either way.
            if (groupAddress.isMulticastAddress()) {
                socket.leaveGroup(groupAddress);
            }
        } catch (IOException e) {
            Logger.w(TAG, "IOException " + e.toString());
        }
        socket.close();
    }

    public MulticastSocket getSocket() {
        return socket;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void setSocket(@Nullable MulticastSocket socket) {
        this.socket = socket;
    }

    public InetAddress getGroupAddress() {
        return groupAddress;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }


    public boolean isJoined() {
        return joined;
    }

}
