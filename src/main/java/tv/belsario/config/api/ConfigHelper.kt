package tv.belsario.config.api

import tv.belsario.utils.Logger

/**
 * Questions about the config of a device type that several controllers ask.
 */
class ConfigHelper {
    companion object {
        /** True when the config allows the device type and names its TV app a receiver with applets. */
        @JvmStatic
        fun isTargetAppReceiverWithApplets(deviceTypeKey: String?): Boolean {
            return try {
                ConfigManager.getInstance().getScreenDeviceConfig(deviceTypeKey)?.mTargetAppType ==
                    TargetAppType.RECEIVER_WITH_APPLETS
            } catch (e: ConfigDBException) {
                Logger.w("ConfigHelper", "No config for $deviceTypeKey: ${e.message}")
                false
            }
        }
    }
}
