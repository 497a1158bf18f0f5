/*
 * Implemented by objects that accept WsMetricsListener instances to notify.
 */
package com.yourcompany.internal

interface WsMetricsSource {
    fun addListener(listener: WsMetricsListener)
}
