/*
 * Five connection states, each with a label string equal to its constant name.
 */
package com.yourcompany.internal

enum class CastConnectionState(val label: String) {
    NO_DEVICE_AVAILABLE("NO_DEVICE_AVAILABLE"),
    NOT_CONNECTED("NOT_CONNECTED"),
    CONNECTED("CONNECTED"),
    CONNECTING("CONNECTING"),
    PLAYING("PLAYING")
}
