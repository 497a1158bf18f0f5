/*
 * Powers on devices by sending a Wake-on-LAN magic packet over UDP to a configurable address and
 * port. A device qualifies only if its type supports power-on and getMacAddress finds a MAC. That
 * happens only for SONYTV_2014 devices, whose MAC is read from their SCALAR web API service.
 * sendWakeOnLan checks the MAC, then sendMagicPacket parses it, builds the packet and sends it,
 * logging instead of throwing on any failure.
 */
package com.yourcompany.internal;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import tv.belsario.utils.Logger;

/**
 * Utility to power on devices using Wake on LAN
 * 
 */
public class WakeOnLanSender {

  public static final String TAG = "cf";

  /** Setting: where the magic packet goes (defaults: limited broadcast, UDP port 9). */
  public static volatile String targetAddress = System.getProperty("belsario.wol.address", "255.255.255.255");
  public static volatile int targetPort = Integer.getInteger("belsario.wol.port", 9);

  public static void setTarget(String address, int port) {
    targetAddress = address;
    targetPort = port;
  }

  /**
   * Accepts exactly six hex groups split on colons or hyphens, such as "00:1A:2B:3C:4D:5E" or
   * "00-1A-2B-3C-4D-5E". A wrong group count or a non-hex group raises IllegalArgumentException.
   */
  public static byte[] parseMacAddress(String macStr) throws IllegalArgumentException {
      byte[] bytes = new byte[6];
      String[] hex = macStr.split("(\\:|\\-)");
      if (hex.length != 6) {
          throw new IllegalArgumentException("Invalid MAC address.");
      }
      try {
          for (int i = 0; i < 6; i++) {
              bytes[i] = (byte) Integer.parseInt(hex[i], 16);
          }
      }
      catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid hex digit in MAC address.");
      }
      return bytes;
  }

  public boolean canPowerOn(Device device) {
    
    boolean result = (device.deviceType.supportsPowerOn && getMacAddress(device) != null);
    Logger.v(TAG, "canPowerOn for device with type=" + device.deviceType+ " ="+result);
    return result;
    
  }

  public boolean sendWakeOnLan(Device device) {

    String macAddress = getMacAddress(device);
    // "UNKNOWN" is compared case-insensitively and treated like a missing MAC.
    if (macAddress == null || macAddress.equalsIgnoreCase("UNKNOWN")) {
      Logger.v(TAG, "Not sending WOL packet because MAC=" + macAddress);
      return false;
    }

    Logger.v(TAG, "Sending WOL packet to MAC=" + macAddress);
    // Returns true once a send is attempted. sendMagicPacket swallows its own failures, so true
    // does not confirm delivery.
    sendMagicPacket(macAddress);
    return true;
  }

  public final String getMacAddress(Device device) {
	  // Any other device type yields null, which makes canPowerOn false and sendWakeOnLan skip the
	  // send.
	  if(device.deviceType == ScreenType2.SONYTV_2014)
	  {
		  return device.servicesByType.get(PlatformType.SONY_SCALAR_WEB_API).macAddress;
	  }
	  else
		  return null;
  }
  
  public final void sendMagicPacket(String macAddress) {
    try {
        byte[] macBytes = parseMacAddress(macAddress);
        // Builds the standard magic packet: six 0xFF bytes, then the MAC repeated sixteen times. A
        // six-byte MAC gives 6 + 16 * 6 = 102 bytes.
        byte[] bytes = new byte[6 + 16 * macBytes.length];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) 0xff;
        }
        for (int i = 6; i < bytes.length; i += macBytes.length) {
            System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
        }

        // The address is resolved on each send, so a setTarget change applies to the next packet.
        InetAddress address = InetAddress.getByName(targetAddress);
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, targetPort);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(packet);
        }
        finally {
            // Closed in finally, so the socket is released even when send throws.
            socket.close();
        }

        Logger.i(TAG, "Wake-on-LAN packet sent.");
    }
    catch (Exception e) {
      // Any exception ends here, including an invalid MAC from parseMacAddress, so callers never
      // see it.
      Logger.i(TAG, "Failed to send Wake-on-LAN packet:" + e.getMessage());
    }
}
}
