/*
 * Connects the mini player to the current session's VideoClient and republishes its status updates
 * as LiveData. It also derives the display values: thumbnail URL, title, subtitle, progress
 * numbers and scale type.
 */
package com.yourcompany.internal

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

class MiniPlayerViewModel : ViewModel(), VideoClient.VideoStatusListener {
  private val TAG = "VZBSDK_MiniPlayerViewModel"

  private var sessionManager: BelsarioSessionManager? = null
  var videoClient: VideoClient? = null
  private val mutableStatus = MutableLiveData<VideoStatus>()
  val status: LiveData<VideoStatus> = mutableStatus

  fun detach() {
    removeListener()
  }

  fun initialize() {
    Logger.d(TAG, "init")
    // Unregisters from any earlier client first, so repeated calls leave this listener on only the
    // current one.
    removeListener()
    sessionManager = BelsarioContext.getInstance().sessionManager
    videoClient = sessionManager?.currentSession?.videoClient
    addListener()
  }

  fun addListener() {
    Logger.d(TAG, "VideoStatusListener Added")
    videoClient?.addVideoStatusListener(this)
  }

  fun removeListener() {
    Logger.d(TAG, "VideoStatusListener Removed")
    videoClient?.removeVideoStatusListener(this)
  }

  override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
    Logger.d(TAG, "onVideoStatusUpdated")
    // Updates with player state 0 are dropped, so observers keep the last non-zero status. Setting
    // value requires the main thread.
    if (videoStatus.playerState != 0) {
      mutableStatus.value = videoStatus
    }
  }

  fun getThumbnailUrl(videoStatus: VideoStatus): String {
    val video = VideoSessionManager.getInstance().currentVideo
    // The current video's image wins; the status image is used only when there is no current video
    // or it has no imageUrl.
    return video?.imageUrl ?: videoStatus.imageUrl
  }

  fun getTitle(context: Context): String? {
    val video = VideoSessionManager.getInstance().currentVideo
    var title = video?.title
    // A null title is returned as null; only an empty one becomes the "casting to" message.
    if (title != null && title.isEmpty()) {
      title = getCastingToMessage(context)
    }
    return title
  }

  fun getSubtitle(context: Context): String? {
    val video = VideoSessionManager.getInstance().currentVideo
    var subtitle: String? = ""
    // When the title is empty it already holds the casting message, so the subtitle is cleared.
    // Otherwise an empty subtitle takes that message, and no current video gives null.
    if (video?.title != null && video.title.isEmpty()) {
      subtitle = ""
    } else {
      subtitle = video?.subtitle
      if (subtitle != null && subtitle.isEmpty()) {
        subtitle = getCastingToMessage(context)
      }
    }
    return subtitle
  }

  fun getCastingToMessage(context: Context): String {
    Logger.d(TAG, "getCastingToMessage")
    var deviceName = sessionManager?.currentSession?.belsarioScreen?.screenInfo?.friendlyName
    if (deviceName == null) {
      // Used when the session, screen, screen info or friendly name is missing.
      deviceName = "TV"
    }
    return context.resources.getString(R.string.belsario_casting_to, deviceName)
  }

  fun getDuration(videoStatus: VideoStatus): Int {
    // Live streams report 1 so that position 1 over max 1 fills the bar. Otherwise the Long is
    // truncated with toInt.
    return if (videoStatus.isStreamLive) 1
    else videoStatus.streamDuration.toInt()
  }

  fun getPosition(videoStatus: VideoStatus): Int {
    return if (videoStatus.isStreamLive) 1
    else videoStatus.streamPosition.toInt()
  }

  fun toScaleType(scaleTypeIndex: Int): ImageView.ScaleType {
    return when (scaleTypeIndex) {
      0 -> ImageView.ScaleType.CENTER
      1 -> ImageView.ScaleType.CENTER_CROP
      2 -> ImageView.ScaleType.CENTER_INSIDE
      3 -> ImageView.ScaleType.FIT_CENTER
      else -> ImageView.ScaleType.FIT_CENTER
    }
  }
}
