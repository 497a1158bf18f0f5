/*
 * Turns cast session and player callbacks into a single LiveData of CastConnectionState for a cast
 * bar. onStart registers with the session manager and replays its current state.
 * onSessionStateChanged maps session states 1 to 4 onto the enum and, once connected, subscribes
 * to the current session's video client. onVideoStatusUpdated then moves between PLAYING and
 * CONNECTED based on the player state. deviceState mirrors the last published value so repeated
 * callbacks publish nothing, and onStop undoes both registrations made after onStart.
 */
package com.yourcompany.internal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

internal class CastBarFragmentViewModel : ViewModel(), SessionStateListener, VideoClient.VideoStatusListener {

    private val TAG = "VZBSDK_CastBarFragmentViewModel"
    /**
     * Written only by this class; observers see it through the read-only state below.
     */
    private val mutableState = MutableLiveData<CastConnectionState>()
    val state: LiveData<CastConnectionState> = mutableState

    var sessionManager: BelsarioSessionManager? = null
    /**
     * Last state published to mutableState; each branch compares against it so an unchanged state
     * is not published again. Because it starts at NO_DEVICE_AVAILABLE, a first reported state of
     * 1 publishes nothing.
     */
    var deviceState: CastConnectionState = CastConnectionState.NO_DEVICE_AVAILABLE
    var videoListenerAdded = false
    var videoStatus: VideoStatus? = null

    fun onStart() {
        Logger.d(TAG, "onStart")
        // apply registers this object only when a session manager exists; with none,
        // sessionManager stays null and every later call through it does nothing.
        sessionManager = BelsarioContext.getInstance().sessionManager?.apply {
            addSessionStateListener(this@CastBarFragmentViewModel)
        }
        // Replays the current state so the bar starts in sync instead of waiting for the next
        // change; a missing manager is treated as state 1.
        onSessionStateChanged(sessionManager?.sessionState ?: 1)
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
        sessionManager?.removeSessionStateListener(this)
        // Also detaches from the video client so player callbacks stop along with session
        // callbacks.
        detachVideoListener()
    }

    override fun onSessionStateChanged(newState: Int) {
        Logger.d(TAG, "onSessionStateChanged newState = $newState")
        // 1: no devices available, 2: not connected, 3: connecting, 4: connected
        when (newState) {
            1 -> {
                if (deviceState != CastConnectionState.NO_DEVICE_AVAILABLE) {
                    // Leaving a connection drops the player subscription, so player updates from
                    // the current session no longer drive the state.
                    detachVideoListener()
                    mutableState.value = CastConnectionState.NO_DEVICE_AVAILABLE
                    deviceState = CastConnectionState.NO_DEVICE_AVAILABLE
                }
            }

            2 -> {
                if (deviceState != CastConnectionState.NOT_CONNECTED) {
                    detachVideoListener()
                    mutableState.value = CastConnectionState.NOT_CONNECTED
                    deviceState = CastConnectionState.NOT_CONNECTED
                }
            }

            3 -> {
                if (deviceState != CastConnectionState.CONNECTING) {
                    mutableState.value = CastConnectionState.CONNECTING
                    deviceState = CastConnectionState.CONNECTING
                }
            }

            4 -> {
                if (deviceState != CastConnectionState.CONNECTED) {
                    mutableState.value = CastConnectionState.CONNECTED
                    deviceState = CastConnectionState.CONNECTED
                }
                // Runs on every state-4 callback, even when already CONNECTED, so the listener is
                // added again and the current player status is re-read each time.
                attachVideoListener()
            }
        }
    }

    override fun onVideoStatusUpdated(videoStatus: VideoStatus?) {
        Logger.d(TAG, "onVideoStatusUpdated playerState = ${videoStatus?.playerState}")
        this.videoStatus = videoStatus

        // player states 1 to 5 count as playing
        val shouldShowStop = videoStatus?.playerState?.let {
            it == 2 || it == 3
        } ?: false || videoStatus?.playerState?.let {
            it == 4
        } ?: false || videoStatus?.playerState?.let {
            it == 5
        } ?: false || videoStatus?.playerState?.let {
            it == 1
        } ?: false

        // Example: playerState 3 sets PLAYING and 7 sets CONNECTED; a null status, a null
        // playerState or any value outside 1 to 8 leaves the state unchanged. Assigning value uses
        // LiveData.setValue, which must run on the main thread.
        if (shouldShowStop) {
            if (deviceState != CastConnectionState.PLAYING) {
                deviceState = CastConnectionState.PLAYING
                mutableState.value = CastConnectionState.PLAYING
            }
        } else {
            // player states 6 to 8 fall back to connected
            val shouldShowLaunch = videoStatus?.playerState?.let {
                it == 8 || it == 7
            } ?: false || videoStatus?.playerState?.let {
                it == 6
            } ?: false

            if (shouldShowLaunch && deviceState != CastConnectionState.CONNECTED) {
                mutableState.value = CastConnectionState.CONNECTED
                deviceState = CastConnectionState.CONNECTED
            }
        }
    }

    fun attachVideoListener() {
        Logger.d(TAG, "VideoStatusListener Added")
        // Registers first, then reads the current status and feeds it through
        // onVideoStatusUpdated, so the bar reflects playback that is already in progress.
        sessionManager?.currentSession?.videoClient?.addVideoStatusListener(this@CastBarFragmentViewModel)
        onVideoStatusUpdated(sessionManager?.currentSession?.videoClient?.videoStatus)
    }

    fun detachVideoListener() {
        Logger.d(TAG, "VideoStatusListener Removed")
        // Goes through the current session, so it only removes the listener from whichever video
        // client that session holds at this moment.
        sessionManager?.currentSession?.videoClient?.removeVideoStatusListener(this@CastBarFragmentViewModel)
    }

}
