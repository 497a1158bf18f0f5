/*
 * Holds a screen device's reported state in public mutable fields. The constructor gives every
 * field a placeholder: the "UNKNOWN" id, PlaybackState.UNKNOWN, -1 for the numbers and empty
 * strings. toString therefore meets no null unless a caller assigns one. toString omits label.
 */
package com.yourcompany.internal;

public class ScreenDeviceInfo {

    public String guid;
    public PlaybackState status;
    public int duration;
    public int powerOn;
    public int quality;
    public String companionImageUrl;

    public String label;

    public ScreenDeviceInfo() {
        guid = "UNKNOWN";
        status = PlaybackState.UNKNOWN;
        duration = -1;
        powerOn = -1;
        quality = -1;
        companionImageUrl = "";
        label = "";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[")
                .append("GUID=").append(guid).append(" ")
                .append("status=").append(status.toString()).append(" ")
                .append("du=").append(duration).append(" ")
                .append("po=").append(powerOn).append(" ")
                .append("qu=").append(quality).append(" ")
                .append("companionImageURL = ").append(companionImageUrl)
                .append("]");
        return buf.toString();
    }
}
