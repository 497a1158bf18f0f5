/*
 * Logs failures reported by the device client as generic-failure metrics events that carry the
 * client's info. It subscribes itself at construction, but only when the client implements
 * WsMetricsSource.
 */
package com.yourcompany.internal

import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsProperties

class WsMetricsDeviceClient(base: BaseDeviceController,
                            val deviceClient: BaseDeviceController) : DeviceClientExtension(base), WsMetricsListener {

    init {
        if (deviceClient is WsMetricsSource) {
            deviceClient.addListener(this)
        }
    }

    override fun reportFailure(props: MetricsProperties) {
        MetricsLogger.logEvent(MetricsEvent.GENERIC_FAILURE, props, deviceClient.info)
    }
}
