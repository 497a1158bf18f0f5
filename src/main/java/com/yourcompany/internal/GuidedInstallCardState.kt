/*
 * Keeps the state behind the guided-install card. Once started, it caches the current device and
 * requests the card from the UI stack manager, and when the card is dismissed it disconnects
 * before the base handling runs.
 */
package com.yourcompany.internal

import androidx.fragment.app.Fragment
import tv.belsario.utils.Logger

class GuidedInstallCardState(parentStateManager: StateNode) : BaseState(parentStateManager),
    MultiDeviceSmartInstallContract.View2 {
    private var deviceInstance: Device? = null

    override fun register(): Boolean {
        if (!super.register()) {
            return false
        }

        registration = UiConfigManager.getUiStackManager().requestGuidedAppInstall(this)

        return true
    }

    override fun start(): Boolean {
        if (!super.start()) {
            return false
        }

        // The device is cached before register() so getSelectedDevice already has it when the card
        // asks, and it is not refreshed afterwards.
        deviceInstance = ServiceLocator.getInstance().getCurrentDevice()

        register()

        return true
    }

    override fun getSelectedDevice(): Device? {
        return deviceInstance
    }

    override fun dismiss() {
        Logger.d(TAG, "userDidTapOkButton")
    }

    override fun cardWasDismissed(fragment: Fragment?) {
        // Disconnects the device before the base dismissal handling runs.
        ServiceLocator.getInstance().disconnect()

        super.cardWasDismissed(fragment)
    }
}
