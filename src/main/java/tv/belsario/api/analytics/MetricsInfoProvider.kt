/*
 * Collects one snapshot of tracking properties for the Belsario core metrics: the phone and its
 * network, the launch workflow, timezone, location, the discovered and selected screen devices,
 * and the requested video. Each add method reads from a shared singleton (workflow manager, device
 * manager, service locator, config, video session) and writes keys into the shared metrics field.
 * getCoreMetricsProperties replaces that field with a new MetricsProperties, runs every add method
 * in a fixed order and returns the result. The order matters because a later method may overwrite
 * a key that an earlier one already wrote.
 */
package tv.belsario.api.analytics

import android.os.Build
import android.text.TextUtils
import com.yourcompany.internal.Device
import com.yourcompany.internal.ServiceLocator
import com.yourcompany.internal.DeviceManager2
import com.yourcompany.internal.DeviceTypeUtils
import com.yourcompany.internal.AppVideo
import com.yourcompany.internal.UiConfigManager
import com.yourcompany.internal.LocationProvider
import com.yourcompany.internal.ScreenType2
import com.yourcompany.internal.VideoSessionManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.belsario.api.SmartPlayCardVisibility
import tv.belsario.api.SmartPlayOptions
import tv.belsario.api.BelsarioContext
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.environment.Environment
import tv.belsario.metrics.MetricsProperties
import tv.belsario.utils.CarrierInfo
import tv.belsario.utils.JSONUtils
import tv.belsario.utils.Logger

/**
 * Prepares Belsario core tracking metrics
 */
class MetricsInfoProvider {

    /**
     * Tag passed to every Logger call in this class.
     */
    val logTag = "VZBSDK_MetricsInfoProvider"

    /**
     * Target of every add method. It is reassigned on each getCoreMetricsProperties call, so an
     * add method called directly writes into whichever instance the field currently holds.
     */
    var metrics: MetricsProperties

    init {
        this.metrics = MetricsProperties()
    }

    /**
     * Builds a full snapshot. addWorkflowInfo runs after addDeviceAndNetworkInfo, so when an entry
     * point manager exists, its launcher entry point replaces the SDK_ENTRY_POINT value written
     * first.
     */
    fun getCoreMetricsProperties(): MetricsProperties {
        // A fresh instance keeps keys from an earlier run out of this one. Those keys include the
        // optional SCREEN_* fields and the prefixed custom keys, which are only written when
        // present.
        metrics = MetricsProperties()
        addDeviceAndNetworkInfo()
        addWorkflowInfo()
        addTimezone()
        addGeoLocation()
        addAllowedScreenAvailability()
        addAnyScreenAvailability()
        addAllScreenDevicesList()
        addAllowedScreenDevicesList()
        addSelectedScreenDeviceInfo()
        addScreenDeviceSelected()
        addAutoSelected()
        addCurrentVideoInfo()

        return metrics
    }

    /////////////////////
    // DEVICE AND NETWORK INFO
    /////////////////////

    fun addDeviceAndNetworkInfo() {
        // Entry point info
        val launcherEntryPoint = UiConfigManager.getWorkflowManager().entryPointStatus
        // Provisional value taken from entryPointStatus. addWorkflowInfo may overwrite it later.
        metrics.put(MetricsProperties.Key.SDK_ENTRY_POINT, launcherEntryPoint.toString())

        // Remote Device (Mobile) Info
        var remoteDeviceType = MetricsProperties.Key.UNKNOWN
        // With no app context the screen type stays UNKNOWN, but the possibly null context is
        // still handed to CarrierInfo below.
        val context = BelsarioContext.getInstance().appContext
        if (context != null) {
            remoteDeviceType = if (DeviceTypeUtils.isPhone(context))
                MetricsProperties.Key.mobile
            else
                MetricsProperties.Key.tablet
        }
        metrics.put(MetricsProperties.Key.REMOTE_DEVICE_SCREEN_TYPE, remoteDeviceType)
        // The SDK version is a literal in this method, not a value read at runtime.
        metrics.put(MetricsProperties.Key.REMOTE_SDK_VERSION, "6.7.7-ug-rc9")
        metrics.put(MetricsProperties.Key.REMOTE_OS_VERSION, Build.VERSION.RELEASE)

        // Carrier
        val carrierInfo = CarrierInfo(context)
        metrics.put(MetricsProperties.Key.REMOTE_DEVICE_REGISTERED_CARRIERS, carrierInfo.registeredCarriers)
        metrics.put(MetricsProperties.Key.REMOTE_DEVICE_CURRENT_CARRIERS, carrierInfo.currentCarriers)


        // Belsario (Network handshake) Session Id
        val networkInfo = Environment.getNetworkInfo()
        val belsarioSessionId = networkInfo.sessionId

        // Wifi Info (Only when device is connected to Local Wifi network)
        val isConnectedToWifi = networkInfo.isConnectedToLocalNetwork
        // These defaults survive whenever the device is not on the local network. The strings then
        // become "UNKNOWN" below, while the on-count stays 0.
        var localNetworkOnCount = 0
        var localWifiSSID = ""
        var localWifiBSSID = ""
        var externalIPV4Address = ""
        var ipv6Address = ""
        if (isConnectedToWifi) {
            val networkManager = Environment.getNetworkManager()
            localNetworkOnCount = networkManager.wifiOnCount
            localWifiSSID = networkInfo.ssid
            localWifiBSSID = networkInfo.bssid
            // A ConfigDBException yields an empty string, which is then reported as "UNKNOWN"
            // rather than aborting the whole snapshot.
            externalIPV4Address = try {
                ConfigManager.getInstance().externalIPV4Address
            } catch (e: ConfigDBException) {
                ""
            }
            ipv6Address = try {
                ConfigManager.getInstance().getIPv6Address()
            } catch (e: ConfigDBException) {
                ""
            }
        }
        metrics.put(MetricsProperties.Key.WIFI_CONNECTED, isConnectedToWifi)
        // Empty or null values are replaced, so each of these keys is always present; for example,
        // an empty SSID is sent as "UNKNOWN".
        metrics.put(MetricsProperties.Key.WIFI_SSID, if (TextUtils.isEmpty(localWifiSSID)) "UNKNOWN" else localWifiSSID)
        metrics.put(MetricsProperties.Key.WIFI_BSSID, if (TextUtils.isEmpty(localWifiBSSID)) "UNKNOWN" else localWifiBSSID)
        metrics.put(MetricsProperties.Key.WIFI_ON_COUNT, localNetworkOnCount)
        metrics.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS, if (TextUtils.isEmpty(externalIPV4Address)) "UNKNOWN" else externalIPV4Address)
        metrics.put(MetricsProperties.Key.IPV6_ADDRESS, if (TextUtils.isEmpty(ipv6Address)) "UNKNOWN" else ipv6Address)
        // Remote Network Session Id
        metrics.put(MetricsProperties.Key.REMOTE_NETWORK_SESSION_ID, if (TextUtils.isEmpty(belsarioSessionId)) "UNKNOWN" else belsarioSessionId)

        // WAN / WIFI Device Lists
        val wans = ArrayList<String>()
        val wifis = ArrayList<String>()
        // Each discovered device is described by one formatted string and sorted by type. Devices
        // that are neither WAN_DEVICE nor WIFI_DEVICE appear in neither list.
        val discoveredDevices = DeviceManager2.getInstance().devices
        for (device in discoveredDevices) {
            // Builds a single string per device with "--" between fields. A null field is rendered
            // as the text "null" by String.format.
            val logStr = String.format("id::%s--fn::%s--man::%s--modname::%s--modnum::%s--snum::%s",
                    device.deviceId,
                    device.friendlyName,
                    device.manufacturer,
                    device.modelName,
                    device.modelNumber,
                    device.serialNumber)
            val screenType = device.deviceType
            if (screenType === ScreenType2.WAN_DEVICE) {
                wans.add(logStr)
            } else if (screenType === ScreenType2.WIFI_DEVICE) {
                wifis.add(logStr)
            }
        }
        metrics.put(MetricsProperties.Key.WANS, wans)
        metrics.put(MetricsProperties.Key.WIFIS, wifis)
    }

    /////////////////////
    // WORKFLOW INFO
    /////////////////////

    fun addWorkflowInfo() {
        // Unlike addDeviceAndNetworkInfo, this reads the launcher state rather than
        // entryPointStatus, and it writes nothing at all when no entry point manager is set.
        val workflowManager = UiConfigManager.getWorkflowManager()
        val entryPointManager = workflowManager.entryPointManager

        if (entryPointManager != null) {
            val launcherState = entryPointManager.launcher
            metrics.put(MetricsProperties.Key.SDK_ENTRY_POINT, launcherState.entryPoint.toString())
            // The launcher's playOptions may be null; addSmartPlayOptions handles that case.
            addSmartPlayOptions(launcherState.playOptions)
        }
    }

    /**
     * Always writes both keys. A null options object gives a null IS_FROM_SMARTNOTIFICATION and
     * the default visibility.
     */
    fun addSmartPlayOptions(smartPlayOptions: SmartPlayOptions?) {
        val isFromSmartNotification = smartPlayOptions?.isFromSmartNotification
        Logger.v(logTag, "Adding flow parameter isFromSmartNotification = $isFromSmartNotification")
        metrics.put(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION, isFromSmartNotification)
        val smartPlayCardVisibility = smartPlayOptions?.smartPlayCardVisibility

        // Only the two forced states get their own label. Anything else, including null options or
        // a null visibility, maps to "ShowHideBasedOnConfiguration".
        val smartPlayCardVisibilityMetric = when (smartPlayCardVisibility) {
            SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow -> "ForceShow"
            SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide -> "ForceHide"
            else -> "ShowHideBasedOnConfiguration"
        }

        metrics.put(MetricsProperties.Key.SMART_PLAY_CARD_VISIBILITY, smartPlayCardVisibilityMetric)
    }


    /////////////////////
    // TIMEZONE
    /////////////////////

    fun addTimezone() {
        // Stays empty if formatting throws, so TIMEZONE is still written, just as an empty string.
        var timezone = ""
        try {
            // The zone is computed from the device's default time zone at the current moment, so
            // it reflects any daylight-saving offset in effect.
            timezone = SimpleDateFormat("ZZZZ").format(Date())
        } catch (e: Exception) {
            Logger.w(logTag, e.localizedMessage)
        }

        metrics.put(MetricsProperties.Key.TIMEZONE, timezone)
    }


    /////////////////////
    // GEO LOCATION
    /////////////////////

    fun addGeoLocation() {
        val locationProvider: LocationProvider?
        val context = BelsarioContext.getInstance().appContext
        // A provider is only built when an app context exists. Otherwise both coordinates fall
        // back to 0.0.
        locationProvider = if (context != null) {
            LocationProvider(context)
        } else {
            null
        }
        val latitudeVal = if (locationProvider != null) locationProvider.getLatitude() else 0.0
        val longitudeVal = if (locationProvider != null) locationProvider.getLongitude() else 0.0

        // 0.0 is the "no value" marker. A missing provider and a real reading of exactly 0.0 are
        // both reported as "UNKNOWN", while 51.5 is sent as "51.5".
        val latitude = if (latitudeVal != 0.0) java.lang.Double.toString(latitudeVal) else "UNKNOWN"
        val longitude = if (longitudeVal != 0.0) java.lang.Double.toString(longitudeVal) else "UNKNOWN"
        metrics.put(MetricsProperties.Key.GEO_LAT, latitude)
        metrics.put(MetricsProperties.Key.GEO_LONG, longitude)
    }

    /////////////////////
    // SCREEN AVAILABILITY
    /////////////////////

    fun addAllowedScreenAvailability() {
        // "Allowed" is measured by the sorted device count, while addAnyScreenAvailability uses
        // the full device count, so the two flags can differ.
        val isSortedScreenAvailable = DeviceManager2.getInstance().sortedDeviceCount > 0
        metrics.put(MetricsProperties.Key.IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, isSortedScreenAvailable)
    }

    fun addAnyScreenAvailability() {
        val isScreenDeviceAvailable = DeviceManager2.getInstance().deviceCount > 0
        metrics.put(MetricsProperties.Key.IS_ANY_SCREEN_DEVICE_AVAILABLE, isScreenDeviceAvailable)
    }

    /////////////////////
    // SCREEN

    // DEVICE
    /////////////////////

    fun addAllScreenDevicesList() {
        // Records only each device's type, one entry per device in the manager's order, keeping
        // duplicates. Two devices of the same type give two equal entries.
        val allDevices = DeviceManager2.getInstance().devices
        val deviceTypeArray = JSONArray()
        for (device in allDevices) {
            deviceTypeArray.put(device.deviceType)
        }
        metrics.put(MetricsProperties.Key.ALL_SCREEN_DEVICES_LIST, deviceTypeArray)
    }

    fun addAllowedScreenDevicesList() {
        // Same shape as the full list but built from sortedDevices, which backs the "allowed"
        // notion used by addAllowedScreenAvailability.
        val allowedDevices = DeviceManager2.getInstance().sortedDevices
        val deviceTypeArray = JSONArray()
        for (device in allowedDevices) {
            deviceTypeArray.put(device.deviceType)
        }
        metrics.put(MetricsProperties.Key.ALLOWED_SCREEN_DEVICES_LIST, deviceTypeArray)
    }

    fun addSelectedScreenDeviceInfo() {
        val selectedDevice = getSelectedScreenDevice()
        var deviceType = ScreenType2.UNKNOWN
        var manufacturer = "UNKNOWN"
        var modelName = "UNKNOWN"
        // Device.getPhoneDevice() is a sentinel for "no selection" and is handled the same as null.
        if (selectedDevice != null && Device.getPhoneDevice() != selectedDevice) {
            // These three keys are written below in every case, so a selected device only replaces
            // their "UNKNOWN" defaults.
            deviceType = selectedDevice.deviceType
            manufacturer = selectedDevice.manufacturer
            modelName = selectedDevice.modelName
            // Device id and allowed status are written only for a real selection. With no
            // selection these keys are absent rather than "UNKNOWN".
            metrics.put(MetricsProperties.Key.SCREEN_DEVICE_ID, selectedDevice.deviceId)
            metrics.put(MetricsProperties.Key.SCREEN_ALLOWED_STATUS, selectedDevice.getAllowedStatus().name)

            // Each optional attribute below is written only when non-null, so a missing key means
            // the device did not report that value.
            val idfa = selectedDevice.idfa
            if (idfa != null) {
                metrics.put(MetricsProperties.Key.SCREEN_IDFA, idfa)
            }
            val friendlyName = selectedDevice.friendlyName
            if (friendlyName != null) {
                metrics.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME, friendlyName)
            }
            val serialNumber = selectedDevice.serialNumber
            if (serialNumber != null) {
                metrics.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER, serialNumber)
            }
            val wifiSsid = selectedDevice.wifiSsid
            if (wifiSsid != null) {
                metrics.put(MetricsProperties.Key.SCREEN_WIFI_SSID, wifiSsid)
            }
            val wifiBssid = selectedDevice.wifiBssid
            if (wifiBssid != null) {
                metrics.put(MetricsProperties.Key.SCREEN_WIFI_BSSID, wifiBssid)
            }
            val wifiMacAddress = selectedDevice.wifiMacAddress
            if (wifiMacAddress != null) {
                metrics.put(MetricsProperties.Key.SCREEN_WIFI_MAC_ADDRESS, wifiMacAddress)
            }
            val ethMacAddress = selectedDevice.ethMacAddress
            if (ethMacAddress != null) {
                metrics.put(MetricsProperties.Key.SCREEN_ETH_MAC_ADDRESS, ethMacAddress)
            }
            val macAddress = selectedDevice.macAddress
            if (macAddress != null) {
                metrics.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS, macAddress)
            }
            val deviceVersion = selectedDevice.deviceVersion
            if (deviceVersion != null) {
                metrics.put(MetricsProperties.Key.SCREEN_DEVICE_VERSION, deviceVersion)
            }
            val modelNumber = selectedDevice.modelNumber
            if (modelNumber != null) {
                metrics.put(MetricsProperties.Key.SCREEN_MODEL_NUMBER, modelNumber)
            }
            val internalIP = selectedDevice.ipAddress
            if (internalIP != null) {
                metrics.put(MetricsProperties.Key.SCREEN_INTERNAL_IP, selectedDevice.ipAddress)
            }

        }

        // Always written: either the selected device's values or the defaults ScreenType2.UNKNOWN
        // and "UNKNOWN".
        metrics.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, deviceType)
        metrics.put(MetricsProperties.Key.SCREEN_MANUFACTURER, manufacturer)
        metrics.put(MetricsProperties.Key.SCREEN_MODEL_NAME, modelName)
    }

    /**
     * Uses the same null and Device.getPhoneDevice() test as addSelectedScreenDeviceInfo, so both methods
     * agree on whether a device is selected.
     */
    fun addScreenDeviceSelected() {
        val selectedDevice = getSelectedScreenDevice()
        // True only when a device is set and it is not the phone device.
        val isSelected = selectedDevice != null && Device.getPhoneDevice() != selectedDevice
        metrics.put(MetricsProperties.Key.IS_SCREEN_DEVICE_SELECTED, isSelected)
    }

    /////////////////////
    // AUTO SELECTED DEVICE
    /////////////////////

    fun getSelectedScreenDevice(): Device? {
        // Each call reads the service locator again; nothing is cached in this class.
        return ServiceLocator.getInstance().currentDevice
    }

    fun addAutoSelected() {
        var isAutoSelected = false
        // Auto-selection is inferred purely from the launcher carrying playOptions. It does not
        // check whether a screen device is actually selected.
        val command = UiConfigManager.getWorkflowManager().entryPointManager
        if (command != null && command.launcher.playOptions != null) {
            isAutoSelected = true
        }
        metrics.put(MetricsProperties.Key.AUTO_SELECTED, isAutoSelected)
    }

    /////////////////////
    // VIDEO
    /////////////////////

    fun addCurrentVideoInfo() {
        // The requested video may be null, which addVideoInfo reports as "UNKNOWN" fields.
        val currentVideo = VideoSessionManager.getInstance().requestedVideo
        addVideoInfo(currentVideo)
    }

    /**
     * Writes three fixed video keys and then any custom keys. isLive is sent as the string "true"
     * or "false", or "UNKNOWN" when there is no video.
     */
    fun addVideoInfo(videoInfo: AppVideo?) {
        var videoGUID = "UNKNOWN"
        var videoTitle = "UNKNOWN"
        var videoIsLive = "UNKNOWN"
        if (videoInfo != null) {
            videoGUID = videoInfo.guid
            videoTitle = videoInfo.title
            videoIsLive = videoInfo.isLive.toString()
        }
        metrics.put(MetricsProperties.Key.VIDEO_ID, videoGUID)
        metrics.put(MetricsProperties.Key.VIDEO_TITLE, videoTitle)
        metrics.put(MetricsProperties.Key.VIDEO_IS_LIVE, videoIsLive)

        // Both helpers also accept null and then add nothing, so custom keys appear only for a
        // video that carries them.
        addCustomMetadata(videoInfo)
        addCustomStreamInfo(videoInfo)
    }

    fun addCustomMetadata(videoInfo: AppVideo?) {
        val metadata = videoInfo?.metadata

        // A video without metadata, or with an empty customMetadata object, contributes no custom
        // keys.
        if (metadata != null && metadata.customMetadata.length() > 0) {
            val customMetadata = metadata.customMetadata
            val flattenedCustomMetadata = JSONObject()
            try {
                // The caught exception is only logged. Whatever entries were flattened before the
                // failure are still prefixed and merged below.
                JSONUtils.flatten(null, customMetadata, flattenedCustomMetadata)
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening custommetadata keys : " + e.localizedMessage)
            }

            // Add a prefix to every custom attribute key to prevent clash of custom attributes with native ones
            // Add an extra _ between the existing key and the new prefix
            val prefixAttributeKeysWith = "CUSTOM_METADATA"
            val prefixDelim = "_"
            // The prefixed copy keeps custom keys from colliding with the native keys already
            // written, for example VIDEO_TITLE.
            val prefixedFlattenedCustomMetadata = JSONUtils.prefixAttributeKeysWith(prefixAttributeKeysWith, prefixDelim, flattenedCustomMetadata)
            // Merges the prefixed custom keys into the same metrics instance that the earlier add
            // methods filled.
            metrics.combine(prefixedFlattenedCustomMetadata)
        }
    }

    fun addCustomStreamInfo(videoInfo: AppVideo?) {
        val streamInfo = videoInfo?.streamInfo

        // Mirrors addCustomMetadata for stream info. It adds nothing when the video, its
        // streamInfo or customStreamInfo is missing or empty.
        if (streamInfo != null && streamInfo.customStreamInfo.length() > 0) {
            val customStreamInfo = streamInfo.customStreamInfo
            val flattenedCustomStreamInfo = JSONObject()
            try {
                // As with metadata, a JSONException is logged and any partially flattened content
                // is still merged.
                JSONUtils.flatten(null, customStreamInfo, flattenedCustomStreamInfo)
            } catch (e: JSONException) {
                Logger.e(logTag, "Error flattening customstreaminfo keys : " + e.localizedMessage)
            }

            // Add a prefix to every custom attribute key to prevent clash of custom attributes with native ones
            // Add an extra _ between the existing key and the new prefix
            val prefixAttributeKeysWith = "CUSTOM_STREAMINFO"
            val prefixDelim = "_"
            // Uses a different prefix from the metadata keys, so metadata and stream info entries
            // with the same original key do not clash with each other.
            val prefixedFlattenedCustomStreamInfo = JSONUtils.prefixAttributeKeysWith(prefixAttributeKeysWith, prefixDelim, flattenedCustomStreamInfo)
            metrics.combine(prefixedFlattenedCustomStreamInfo)
        }
    }
}
