/*
 * Shows a bottom-sheet overlay listing devices for smart install, with a header whose text depends
 * on the number of devices and their session state. After the view is created, setupListeners
 * subscribes to the controller's playlist. Each delivered list is stored in devices and shown
 * right away only when nothing is stored yet or when the sheet is expanded or collapsed. Sheet
 * changes arrive through c, which re-shows the stored list once the sheet settles in either state.
 * Clicks go to selectDevice, which hands the device to the controller and logs a metric.
 */
package com.yourcompany.internal

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import tv.belsario.R
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

/**
 * Fragment for the MultiDeviceSmartInstallCard overlay
 */
internal class MultiDeviceSmartInstallOverlayFragment : OverlayFragment<PlaylistContract.View2>(), PlaylistContract.Presenter {

    private var smartInstallView: MultiDeviceSmartInstallView? = null
    /**
     * Latest list from loadPlaylist; also the device list attached to every metrics event.
     */
    private var devices: List<Device> = emptyList()
    /**
     * Starts hidden, so playlist updates after the first one wait for the sheet to open.
     */
    private var sheetState = BottomSheetBehavior.STATE_HIDDEN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the metrics device list with the controller's current item, or with an empty list
        // when there is no controller.
        MetricsLogger.setDevices(controller?.let {
            listOf(it.currentItem)
        } ?: emptyList())
    }

    private val deviceClickListener: DeviceListView.OnDeviceClickListener = DeviceListView.OnDeviceClickListener { selectDevice(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOverlayLayoutId(R.layout.vzb_fragment_multi_device_smart_install)

        // show list of available devices
        smartInstallView = view.findViewById(R.id.vzb_multi_device_smart_install_view)

        // When setupBottomSheet returns false, the sheet is treated as expanded, so every later
        // playlist update is shown at once.
        if (!setupBottomSheet()) {
            sheetState = BottomSheetBehavior.STATE_EXPANDED
        }

        setupListeners()
    }

    override fun getScreenName(): String {
        return "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"
    }

    override fun trackEvent(userAction: String) {
        MetricsLogger.logUserAction(getScreenName(), userAction, devices)
    }

    override fun c(newState: Int) {
        sheetState = newState
        // refresh the shown devices once the sheet is expanded or collapsed
        if (sheetState == BottomSheetBehavior.STATE_EXPANDED ||
            sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            // toMutableList passes a copy, so showDevices gets a list separate from the stored
            // field.
            showDevices(devices.toMutableList())
        }
    }

    fun updateHeader(devices: List<Device>) {

        val uiConfig = SettingsFacade.getInstance()

        // Example: one device whose controller has an active session uses headerText and
        // descriptionText. One device whose controller has no active session uses labelText and
        // hintText. No controller, zero devices or several devices use messageText and
        // captionText.
        val (headerText, description) = if (devices.size == 1) {
            val device = devices[0]
            val deviceController = device.controller
            var (header: Any, desc: Any) = if (deviceController != null && deviceController.isSessionActive) {
                uiConfig.headerText to uiConfig.descriptionText
            } else if (deviceController != null) {
                uiConfig.labelText to uiConfig.hintText
            } else {
                uiConfig.messageText.toString() to uiConfig.captionText
            }
            // Device tokens are replaced only while the fragment has a context; otherwise the
            // configured text is shown as is.
            context?.let { ctx ->
                val configEnricher = UiConfigTextEnricher(ctx)
                header = configEnricher.replaceDeviceTokens(header as String, device)
                desc = configEnricher.replaceDeviceTokens(desc.toString(), device)
            }
            header as String to desc as CharSequence
        } else {
            uiConfig.messageText.toString() to uiConfig.captionText
        }

        smartInstallView?.headerStackView?.let { view ->
            view.titleTextView.text = headerText
            view.subTitleTextView.setText(
                description,
                TextView.BufferType.SPANNABLE
            )
        }
    }

    fun setupListeners() {
        smartInstallView?.deviceListView?.setOnDeviceClickListener(deviceClickListener)

        controller?.loadPlaylist { list ->
            if (devices.isEmpty()) {
                showDevices(list)
            } else if (sheetState == BottomSheetBehavior.STATE_COLLAPSED ||
                    sheetState == BottomSheetBehavior.STATE_EXPANDED) {
                showDevices(list)
            }
            // Stored even when not shown, so c can display it when the sheet later settles.
            devices = list
        }
    }

    fun selectDevice(deviceInstance: Device) {
        controller?.showItem(deviceInstance)
        trackEvent("USER_SELECTED_DEVICE")
    }

    fun showDevices(deviceInstances: List<Device>) {
        Logger.v(MultiDeviceSmartInstallOverlayFragment.TAG, "Received updated devices, list = $deviceInstances")

        // Does nothing until onViewCreated has found the view; both the header and the list are
        // refreshed from the same list.
        smartInstallView?.run {
            updateHeader(deviceInstances)
            deviceListView?.setDevices(deviceInstances)
        }
    }

    companion object {
        const val TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }
}
