/*
 * Describes one found TV through final fields, each also readable through a getter. The
 * constructor stores its arguments as given without checks, so any string field may be null;
 * deviceType is annotated non-null. toString joins name, type, maker, model and id into one line
 * for logs.
 */
package tv.belsario.homeos.discovery;

import androidx.annotation.NonNull;

/**
 * A TV found on the home network, as the host sees it. {@link #getDeviceId()} names the device in
 * {@link tv.belsario.homeos.flows.HomeFlowOptions} to cast to it.
 */
public class HomeDevice {

    public final String deviceId;
    public final String friendlyName;
    public final String modelName;
    public final String modelNumber;
    public final String manufacturer;
    @NonNull
    public final HomeDeviceType deviceType;

    public HomeDevice(String deviceId, String friendlyName, String modelName, String modelNumber,
                      String manufacturer, @NonNull HomeDeviceType deviceType) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.manufacturer = manufacturer;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    @NonNull
    public HomeDeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; deviceType prints as its enum constant name, not its config
        // value.
        return "[HomeDevice " + friendlyName + " (" + deviceType + ", " + manufacturer + " " + modelName + ") id=" + deviceId + "]";
    }
}
