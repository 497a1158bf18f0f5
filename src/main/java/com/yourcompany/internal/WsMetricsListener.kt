/*
 * Callback that receives failure metrics properties from a WsMetricsSource.
 */
package com.yourcompany.internal

import tv.belsario.metrics.MetricsProperties

interface WsMetricsListener {
    fun reportFailure(props: MetricsProperties)
}
