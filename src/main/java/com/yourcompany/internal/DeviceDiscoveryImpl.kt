/*
 * Exposes the device manager's sorted devices to the discovery API as HomeDevice values and relays
 * cache-change broadcasts to discovery listeners. subscribe registers a local receiver for the
 * device-cache-changed action, and each such broadcast triggers notifyDiscoveryListeners.
 * unsubscribe removes the receiver again, so the two calls are meant to be paired.
 */
package com.yourcompany.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon

class DeviceDiscoveryImpl(context: Context) : HomeDiscoveryCommon() {
    private val appContext = context.applicationContext

    private val cacheReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            notifyDiscoveryListeners()
        }
    }

    override fun getDevices(): MutableList<HomeDevice> {
        // Each call builds a new list in the manager's sort order, and the device type is mapped
        // through its key.
        return DeviceManager2.getInstance().getSortedDevices().map {
            HomeDevice(
                it.deviceId, it.friendlyName, it.modelName, it.modelNumber, it.manufacturer,
                HomeDeviceType.ofValue(it.deviceType.key)
            )
        }.toMutableList()
    }

    override fun subscribe() {
        LocalBroadcastManager.getInstance(appContext).registerReceiver(
            cacheReceiver, IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED")
        )
    }

    override fun unsubscribe() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(cacheReceiver)
    }
}
