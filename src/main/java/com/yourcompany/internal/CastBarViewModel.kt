/*
 * A ViewModel that tracks the cast session state, picks the device the cast bar should show, and
 * publishes both as LiveData. start registers it as a session state listener and as a local
 * broadcast receiver for device cache changes, then seeds the current state and device; stop
 * removes both registrations. Session codes become CastConnectionState values, and each device
 * change reruns a priority-based selection that also updates deviceCount. getCardTitle and
 * getCardSubtitle turn SettingsFacade text patterns into display strings through
 * UiConfigTextEnricher, using deviceCount to choose between single and multiple device wording.
 * LiveData is updated with setValue, so every callback must arrive on the main thread.
 */
package com.yourcompany.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.config.api.ConfigDBException
import tv.belsario.config.api.ConfigManager
import tv.belsario.utils.Logger

internal class CastBarViewModel: ViewModel(),
    SessionStateListener {

    private val TAG = "VZBSDK_CastBarLayoutViewModel"

    /**
     * Set by startMonitoring and kept so stop can remove this listener from the same manager; it
     * stays null when the context has no session manager.
     */
    var sessionManager: BelsarioSessionManager? = null

    private val stateLiveData: MutableLiveData<CastConnectionState> = MutableLiveData()
    /**
     * Read-only view of the state; only this class sets values, through stateLiveData.
     */
    val state: LiveData<CastConnectionState> = stateLiveData

    private val selectedDeviceLiveData: MutableLiveData<Device> = MutableLiveData()
    val selectedDevice: LiveData<Device> = selectedDeviceLiveData

    /**
     * Number of sorted devices at the last selection. It decides between the single and multiple
     * device wording, and setDeviceCount can overwrite it.
     */
    private var deviceCount = 0

    /**
     * Registered for the device cache changed action; LocalBroadcastManager calls it on the main
     * thread, which setValue in selectDeviceToBeShown requires.
     */
    private val deviceChangedReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.d(TAG, "deviceChangedReceiver onReceive")
            selectDeviceToBeShown()
        }
    }

    fun getDeviceCount(): Int {
        return deviceCount
    }

    fun setDeviceCount(count: Int) {

        this.deviceCount = count
    }

    fun start(context: Context) {
        startMonitoring(context)
    }

    /**
     * Maps the scale type attribute index to an ImageView.ScaleType; any other value, including
     * the -1 default, gives FIT_CENTER.
     */
    fun toScaleType(scaleTypeIndex: Int): ImageView.ScaleType {

        when (scaleTypeIndex) {
            0 -> return ImageView.ScaleType.CENTER
            1 -> return ImageView.ScaleType.CENTER_CROP
            2 -> return ImageView.ScaleType.CENTER_INSIDE
            3 -> return ImageView.ScaleType.FIT_CENTER
        }

        return ImageView.ScaleType.FIT_CENTER

    }

    /**
     * Undoes both registrations made in startMonitoring; the receiver must be the same instance
     * that was registered.
     */
    fun stop(context: Context) {
        Logger.d(TAG, "onStop")

        // remove my instance from the pool of session manager listeners
        sessionManager?.removeSessionStateListener(this)
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(deviceChangedReceiver)

    }


    /**
     * Codes outside 1 to 4 are ignored and leave the last state in place.
     */
    override fun onSessionStateChanged(newState: Int) {

        Logger.d(TAG, "onSessionStateChanged")

        // Session state codes: 1 no device, 2 not connected, 3 connecting, 4 connected
        when (newState) {
            1 -> {
                stateLiveData.setValue(CastConnectionState.NO_DEVICE_AVAILABLE)
            }

            2 -> {
                stateLiveData.setValue(CastConnectionState.NOT_CONNECTED)
            }

            3 -> {
                stateLiveData.setValue(CastConnectionState.CONNECTING)
            }

            4 -> {
                stateLiveData.setValue(CastConnectionState.CONNECTED)
            }

        }

    }

    /**
     * Builds the bar title for a state. It returns an empty string when that state's cast bar
     * setting is off or for any other state; otherwise the chosen pattern goes through
     * replaceDeviceTokens with a device.
     */
    fun getCardTitle(state: CastConnectionState,
                   deviceInstance: Device,
                   context: Context
    ): String {

        val uiConfigTextEnricher =
            UiConfigTextEnricher(
                context
            )

        var title = ""

        when (state) {

            CastConnectionState.NOT_CONNECTED -> {

                if (SettingsFacade.getInstance().isCastBarEnabledForNotConnected()) {
                    var title = ""
                    // With deviceCount 1 the single device pattern is used, and with 2 or more the
                    // multiple device pattern. With 0 neither is chosen, so the title passed to
                    // replaceDeviceTokens stays empty.
                    if (deviceCount == 1) {
                        val connectingToDeviceMsg0Pattern = SettingsFacade
                            .getInstance()
                            .cardCastBarNotConnectedSingleDeviceTitle

                        title = connectingToDeviceMsg0Pattern
                    } else if (deviceCount > 1) {
                        val connectingToDeviceMsg1Pattern = SettingsFacade
                            .getInstance()
                            .cardCastBarNotConnectedMultipleDeviceTitle
                        title = connectingToDeviceMsg1Pattern
                    }
                    title = uiConfigTextEnricher.replaceDeviceTokens(title, deviceInstance)
                    return title
                } else {
                    return ""
                }
            }

            CastConnectionState.CONNECTING -> {
                if (SettingsFacade.getInstance().isCastBarEnabledForConnecting()) {
                    // For CONNECTING and CONNECTED the deviceInstance argument is unused; tokens
                    // are filled from the ServiceLocator current device.
                    val selectedDevice = ServiceLocator.getInstance().getCurrentDevice()
                    val connectingToDeviceMsg3Pattern = SettingsFacade
                        .getInstance()
                        .cardCastBarConnectingTitle
                    title = connectingToDeviceMsg3Pattern
                    title = uiConfigTextEnricher.replaceDeviceTokens(title, selectedDevice)
                    return title
                } else {
                    return ""
                }
            }

            CastConnectionState.CONNECTED -> {
                if (SettingsFacade.getInstance().isCastBarEnabledForConnected()) {
                    val selectedDevice = ServiceLocator.getInstance().getCurrentDevice()
                    val connectedToDeviceMsgPattern = SettingsFacade
                        .getInstance()
                        .cardCastBarConnectedTitle
                    title = connectedToDeviceMsgPattern
                    title = uiConfigTextEnricher.replaceDeviceTokens(title, selectedDevice)
                    return title
                } else {
                    return ""
                }
            }

            else -> return ""
        }

    }

    /**
     * Follows getCardTitle with the subtitle patterns, using the same setting checks, device
     * choice and deviceCount split.
     */
    fun getCardSubtitle(state: CastConnectionState,
                     deviceInstance: Device,
                     context: Context
    ) : String {

        var subTitle = ""
        val uiConfigTextEnricher =
            UiConfigTextEnricher(
                context
            )
        when (state) {

            CastConnectionState.NOT_CONNECTED -> {

                if (SettingsFacade.getInstance().isCastBarEnabledForNotConnected()) {

                    var subTitle = ""
                    if (deviceCount == 1) {
                        val connectingToDeviceMsg1Pattern = SettingsFacade
                            .getInstance()
                            .cardCastBarNotConnectedSingleDeviceSubTitle
                        subTitle = connectingToDeviceMsg1Pattern
                    } else if (deviceCount > 1) {
                        val connectingToDeviceMsg2Pattern =
                            SettingsFacade.getInstance().cardCastBarNotConnectedMultipleDeviceSubTitle
                        subTitle = connectingToDeviceMsg2Pattern
                    }
                    subTitle = uiConfigTextEnricher.replaceDeviceTokens(subTitle as String, deviceInstance)
                    return subTitle
                } else {
                    return ""
                }
            }

            CastConnectionState.CONNECTING -> {
                if (SettingsFacade.getInstance().isCastBarEnabledForConnecting()) {
                    val selectedDevice = ServiceLocator.getInstance().getCurrentDevice()
                    val connectingToDeviceMsg3Pattern =
                        SettingsFacade.getInstance().cardCastBarConnectingSubTitle
                    subTitle = connectingToDeviceMsg3Pattern
                    subTitle = uiConfigTextEnricher.replaceDeviceTokens(subTitle as String, selectedDevice)
                    return subTitle
                } else {
                    return ""
                }
            }

            CastConnectionState.CONNECTED -> {
                if (SettingsFacade.getInstance().isCastBarEnabledForConnected()) {
                    val selectedDevice = ServiceLocator.getInstance().getCurrentDevice()
                    val connectedToDeviceMsg2Pattern =
                        SettingsFacade.getInstance().cardCastBarConnectedSubTitle
                    subTitle = connectedToDeviceMsg2Pattern
                    subTitle = uiConfigTextEnricher.replaceDeviceTokens(subTitle as String, selectedDevice)

                    return subTitle

                } else {
                    return ""
                }
            }

            else -> return ""
        }

    }

    /**
     * Registers the listener first, then reads the current state, so the LiveData is seeded at
     * once instead of waiting for the next session change.
     */
    private fun startMonitoring(context: Context) {

        Logger.d(TAG, "onStart")

        sessionManager = BelsarioContext.getInstance().getSessionManager()

        // add myself to the pool of session manager listeners
        sessionManager?.addSessionStateListener(this)

        // Without a session manager, report that no device is available
        val sessionState: Int = sessionManager?.getSessionState()
            ?: 1

        // Goes through the listener path, so the initial code is mapped exactly like later
        // callbacks.
        onSessionStateChanged(sessionState)

        // Select the initial device to be shown
        selectDeviceToBeShown()

        // Register a local broadcast listener to watch for new devices discovered/lost
        // and then select the device that is going to be shown in the cast bar
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(deviceChangedReceiver,
                IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"))
    }

    /**
     * Recomputes deviceCount and publishes the allowed device with the lowest configured priority,
     * or NO_DEVICE_AVAILABLE when there is none.
     */
    fun selectDeviceToBeShown() {

        Logger.d(TAG, "selectDeviceToBeShownOnCastBar")

        // Selects the device with the lowest priority value from the config
        deviceCount = DeviceManager2.getInstance().getSortedDeviceCount()

        // With no devices only the state changes; the selected device LiveData keeps its previous
        // value.
        if (deviceCount <= 0) {
            stateLiveData.setValue(CastConnectionState.NO_DEVICE_AVAILABLE)
            return
        }

        var selectedDevice: Device? = null
        // Any priority below Integer.MAX_VALUE beats this starting value on its first comparison.
        var lowestPriority = Integer.MAX_VALUE

        val allowedDevices = DeviceManager2.getInstance().getSortedDevices()

        for (d in allowedDevices) {

            // A ConfigDBException skips only the current device, and the loop continues with the
            // rest.
            try {
                val dc = ConfigManager.getInstance().getScreenDeviceConfig(
                    d.getDeviceType().key
                )

                // Chromecast devices are skipped when the setting hides them, even if they would
                // have the lowest priority.
                if (d.getDeviceType().key == "chromecast") {
                    if (SettingsFacade.getInstance().isChromecastHiddenOnCastBar()) {
                        continue
                    }
                }
                // A device with no screen config counts as priority 0. For example, priorities 5,
                // missing and 3 select the second device, and the strict less-than keeps the
                // earlier device on a tie.
                val priority = dc?.priority ?: 0
                if (priority < lowestPriority) {
                    lowestPriority = priority
                    selectedDevice =
                        d
                }
            } catch (e: ConfigDBException) {
                Logger.e(TAG, "Config not fetched yet? $e")
            }
        }

        // If every device was skipped, the state becomes NO_DEVICE_AVAILABLE even though
        // deviceCount stays above zero.
        if (selectedDevice != null) {
            selectedDeviceLiveData.setValue(selectedDevice)
        } else {
            stateLiveData.setValue(CastConnectionState.NO_DEVICE_AVAILABLE)
        }

    }
}
