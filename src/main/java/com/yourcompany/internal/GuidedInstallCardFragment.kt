/*
 * Shows an overlay card that guides app installation for the device the controller reports as
 * selected. A metrics event is logged in onCreate. onViewCreated then chooses the remote picture,
 * binds the numbered instructions and wires up the confirm button. The image URL and the
 * instructions both come from SettingsFacade, looked up by the device's screen config key, and the
 * OK tap dismisses through the controller before dismissing the card.
 */
package com.yourcompany.internal

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import java.net.URL
import tv.belsario.R
import tv.belsario.metrics.MetricsEvent
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioLoadingSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class GuidedInstallCardFragment : OverlayFragment<MultiDeviceSmartInstallContract.View2>(), MultiDeviceSmartInstallContract.Presenter {

    private companion object {
        private const val TAG = "GuidedInstallCardFragment"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        MetricsLogger.logEvent(MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN, 0L, 0L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setOverlayLayoutId(R.layout.vzb_fragment_guided_app_install)

        // This is null when there is no controller or it has no selected device; the helpers below
        // then look up settings with an empty key.
        val deviceInstance = controller?.getSelectedDevice()

        val loadingContainer = view.findViewById<BelsarioLoadingSpinner>(R.id.vzb_guided_app_install_spinner)!!
        val remoteImage = view.findViewById<BelsarioImageView>(R.id.vzb_guided_app_install_remote_image_view)!!

        val remoteImageUrl = getRemoteImageUrl(deviceInstance)
        // Reduces the URL to its file name without the extension: a path /img/x.png gives x.png
        // after the last slash, then x. An empty URL skips parsing and yields an empty name, while
        // a non-empty string that java.net.URL cannot parse throws here.
        val remoteImageBaseName = if (remoteImageUrl.isNotEmpty()) URL(remoteImageUrl).path.substringAfterLast("/").substringBeforeLast(".") else ""

        when {
            // The bundled drawable replaces the download only for this suffix; every other name,
            // including an empty one, goes to loadRemoteImage.
            remoteImageBaseName.endsWith("roku-remote") -> showBundledImage(loadingContainer, remoteImage, R.drawable.vzb_roku_remote)
            else -> loadRemoteImage(loadingContainer, remoteImage, remoteImageUrl)
        }

        val instructionsView = view.findViewById<NumberedInstructionsView>(R.id.vzb_guided_app_install_guided_instructions_view)!!
        bindInstructions(deviceInstance, instructionsView)

        // Button controls
        val actionControlsView = view.findViewById<ActionControlsView>(R.id.vzb_guided_app_install_action_controls_view)!!
        actionControlsView.layoutOption = 0
        actionControlsView.confirmActionButton.text = SettingsFacade.getInstance().getFooterText()
        actionControlsView.confirmActionButton.setOnClickListener { onOkClicked() }
    }

    override fun getScreenName(): String {
        return "GUIDED_APP_INSTALL_OVERLAY_CARD"
    }

    /**
     * Uses the same key rule as bindInstructions, so a null device or config sends an empty key.
     */
    private fun getRemoteImageUrl(deviceInstance: Device?): String {
        val screenTypeConfig = deviceInstance?.screenDeviceConfig
        val screenTypeConfigName = screenTypeConfig?.mKey ?: ""
        return SettingsFacade.getInstance().getRemoteImageUrl(screenTypeConfigName)
    }

    private fun loadRemoteImage(loadingContainer: BelsarioLoadingSpinner, remoteImage: BelsarioImageView, url: String) {
        // On success the bitmap is shown and the spinner is hidden; on failure only a verbose log
        // line is written, with "unknown" when no error object arrives.
        val imageCallback = object : ICommandCallback<Bitmap> {
            override fun onSuccess(bitmap: Bitmap) {
                remoteImage.setImageBitmap(bitmap)
                loadingContainer.visibility = View.GONE
            }

            override fun onFailure(error: BelsarioError?) {
                Logger.v(GuidedInstallCardFragment.TAG, "Error loading the image, error = ${error ?: "unknown"}")
            }
        }

        remoteImage.a(url, imageCallback)
    }

    private fun showBundledImage(loadingContainer: BelsarioLoadingSpinner, remoteImage: BelsarioImageView, resId: Int) {
        // A null bitmap leaves the image view unchanged, but the spinner is hidden either way.
        DeviceTypeUtils.getBitmap(context, resId)?.let {
            remoteImage.setImageBitmap(it)
        }

        loadingContainer.visibility = View.GONE
    }

    private fun bindInstructions(deviceInstance: Device?, instructionsView: NumberedInstructionsView) {
        val screenTypeConfig = deviceInstance?.screenDeviceConfig
        val screenTypeConfigName = screenTypeConfig?.mKey ?: ""
        val instructions = SettingsFacade.getInstance().getGuidedInstructions(screenTypeConfigName)

        instructionsView.addInstructions(instructionsObject = instructions, deviceInstance = deviceInstance)
    }

    /**
     * The controller is told first. When it is null, only the card's own dismissal with this
     * reason runs.
     */
    private fun onOkClicked() {
        controller?.dismiss()
        dismissWithReason("USER_TAPPED_ON_OK")
    }
}
