/*
 * Starts the cast home flow. startFlow checks that the context is active and that the options
 * carry an Activity, then passes CAST requests to selectDevice. selectDevice refuses to run when a
 * screen device is already held or a connection is in progress. Otherwise it builds an entry-point
 * manager and records the flow state on its launcher. For SELECT_DEVICE it also pins the
 * launcher's device policy to the matching discovered device, and then it shows the cast icon.
 * findDeviceInstance resolves the requested HomeDevice against the sorted device list by deviceId.
 */
package com.yourcompany.internal

import android.app.Activity
import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.utils.Logger

class CastFlowsImpl : HomeFlows() {

    override fun startFlow(
        type: HomeFlowType,
        state: HomeFlowState,
        options: HomeFlowOptions
    ) {
        // When inactive the call only logs and returns, so no launcher state is touched.
        if (!BelsarioContext.getInstance().isActive) {
            Logger.i(TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // Validate output context
        val activity = options.context as? Activity ?: let {
            Logger.e(TAG, "VZBSDK: startFlow - must have valid Activity context")
            return
        }

        // Only CAST is handled; every other flow type is ignored without a log.
        when (type) {
            HomeFlowType.CAST -> selectDevice(activity, state, options)
            else -> {}
        }
    }

    fun selectDevice(
        activity: Activity,
        homeFlowState: HomeFlowState,
        homeFlowOptions: HomeFlowOptions
    ) {
        // A held screen device or an in-flight connection ends the call before any launcher or
        // policy state changes, so a second selection cannot start.
        if (ServiceLocator.getInstance().getScreenDevice() != null ||
            ServiceLocator.getInstance().isConnecting) {
            Logger.e(TAG, "VZBSDK: selectDevice - device is already selected.")
            return
        }

        val sdkInstance = UiConfigManager.getWorkflowManager().createEntryPointManager()
        val launcher = sdkInstance.launcher
        launcher.setHomeFlowState(homeFlowState)
        val deviceInstanceFromHomeDevice: Device?
        if (homeFlowState == HomeFlowState.SELECT_DEVICE) {
            deviceInstanceFromHomeDevice = findDeviceInstance(homeFlowOptions.device)
        } else {
            deviceInstanceFromHomeDevice = null
        }

        if (deviceInstanceFromHomeDevice != null) {
            val deviceSelectionPolicy = launcher.deviceSelectionPolicy
            deviceSelectionPolicy.setPolicy(DeviceSelectionPolicy.Policy.SpecificDeviceInstance, false)
            deviceSelectionPolicy.setSpecificDevice(deviceInstanceFromHomeDevice)
            // Once a specific device is pinned, the locator state is reset to DISCONNECTED.
            ServiceLocator.getInstance()
                .changeState(
                    DeviceConnectionManager.ConnectionState.DISCONNECTED, null
                )
        }

        // Every path that passes the guard reaches this call, whether or not a device was pinned.
        sdkInstance.showCastIcon(activity)
    }

    /**
     * The first device whose deviceId equals homeDevice.deviceId is returned. A null
     * or unmatched homeDevice gives null.
     */
    fun findDeviceInstance(homeDevice: HomeDevice?): Device? {
        if (homeDevice == null) return null
        var deviceInstance: Device? = null
        for (rDevice in DeviceManager2.getInstance().getSortedDevices()) {
            if (rDevice!!.deviceId == homeDevice.deviceId) {
                deviceInstance = rDevice
                break
            }
        }
        return deviceInstance
    }

    companion object {
        const val TAG = "HomeFlowsAndroidImpl"
    }
}
