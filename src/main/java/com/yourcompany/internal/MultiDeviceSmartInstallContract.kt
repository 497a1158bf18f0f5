/*
 * Groups the presenter and view roles for the multi-device smart install card.
 */
package com.yourcompany.internal

interface MultiDeviceSmartInstallContract {

    interface Presenter : ResultCallback2<View2>

    interface View2 : CardDismissListener {
        fun getSelectedDevice(): Device?

        fun dismiss()
    }
}
