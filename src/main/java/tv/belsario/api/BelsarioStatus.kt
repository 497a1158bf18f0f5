/*
 * Holds a numeric status code, limited by an IntDef annotation to seven companion constants, and
 * turns it into a readable name through toString, which hands off to a private when-lookup. The
 * code is a mutable property that defaults to GENERIC.
 */
package tv.belsario.api

import androidx.annotation.IntDef

class BelsarioStatus(@StatusCode var statusCode: Int = GENERIC) {

    @IntDef(SDK_NOT_INITIALIZED, CONFIG_FORCES_TO_PLAY_ON_PHONE, VIDEO_EXCLUDED_FROM_SMART_PLAY, FAILED_TO_RESOLVE_METADATA, USER_SELECTED_PLAY_ON_PHONE, FAILED_TO_RESOLVE_STREAM_INFO, GENERIC)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StatusCode

    override fun toString(): String {
        return describeStatus()
    }

    private fun describeStatus(): String {
        // Each listed constant maps to its own name. Any other integer, such as 7 or -1, falls
        // through to "Generic", because IntDef is only checked at lint time.
        return when (statusCode) {
            SDK_NOT_INITIALIZED -> "SDKNotInitialized"
            CONFIG_FORCES_TO_PLAY_ON_PHONE -> "ConfigForcesToPlayOnPhone"
            VIDEO_EXCLUDED_FROM_SMART_PLAY -> "VideoExcludedFromSmartPlay"
            FAILED_TO_RESOLVE_METADATA -> "FailedToResolveMetadata"
            USER_SELECTED_PLAY_ON_PHONE -> "UserSelectedPlayOnPhone"
            FAILED_TO_RESOLVE_STREAM_INFO -> "FailedToResolveStreamInfo"
            GENERIC -> "Generic"
            else -> "Generic"
        }
    }

    companion object {
        const val SDK_NOT_INITIALIZED = 0
        const val CONFIG_FORCES_TO_PLAY_ON_PHONE = 1
        const val VIDEO_EXCLUDED_FROM_SMART_PLAY = 2
        const val FAILED_TO_RESOLVE_METADATA = 3
        const val USER_SELECTED_PLAY_ON_PHONE = 4
        const val FAILED_TO_RESOLVE_STREAM_INFO = 5
        const val GENERIC = 6
    }
}
