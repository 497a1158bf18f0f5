/*
 * Shows a casting mini player: thumbnail, title, subtitle, a progress bar and one play/pause/stop
 * button, all driven by VideoStatus values. Construction sets the fields, inflates the layout,
 * applies the default style, starts the view model and registers an observer on its status
 * LiveData. Each status update then flows through updateView and updateButtonState, which compare
 * it with the cached thumbnailUrl, playerState and adPlaying to decide what to redraw. Button
 * clicks call the view model's VideoClient directly and flip the local playing flag. The context
 * must be a FragmentActivity that is also a LifecycleOwner, because both the view model lookup and
 * the observer cast it.
 */
package com.yourcompany.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

class MiniPlayerLayout(activity: Context, videoStatus: VideoStatus) : RelativeLayout(activity) {
  private var context: Context

  /**
   * Lazy, so the lookup happens on first use inside initView, after the init block has assigned
   * context.
   */
  private val viewModel: MiniPlayerViewModel by lazy {
    ViewModelProviders.of(context as FragmentActivity)[MiniPlayerViewModel::class.java]
  }

  private lateinit var miniPlayerRoot: RelativeLayout
  private lateinit var thumbnailView: ImageView
  private lateinit var titleLabelView: TextView
  private lateinit var subtitleLabelView: TextView
  private lateinit var playbackButton: ImageView
  private lateinit var progressBar: ProgressBar
  private var thumbnailUrl = ""
  private var playerState: Int = 0
  private var adPlaying = false
  private var playing = false
  private var streamLive = false
  private var videoStatus: VideoStatus

  private var fallbackThumbnail: Drawable? = null
  private var scaleType = -1
  private var progressBarVerticalPosition = 0
  private var progressBarHorizontalPosition = 0

  /**
   * Class to handle callback for load image
   */
  private class ImageLoadCallback(
    private val view: ImageView,
    private val layout: MiniPlayerLayout
  ) : ICommandCallback<Bitmap> {
    /**
     * Runs through DeviceTypeUtils.loadImage; on failure the fallback drawable set in updateView
     * is applied again.
     */
    override fun onSuccess(result: Bitmap) {
      view.setImageBitmap(result)
    }

    override fun onFailure(error: BelsarioError) {
      view.setImageDrawable(layout.fallbackThumbnail)
      Logger.w(TAG, "image load failed")
    }
  }

  /**
   * Must run after the child views are found, since it styles the labels and rewrites the progress
   * bar's layout params. No attribute set is passed, so every value comes from the default style.
   */
  private fun applyAttributes() {
    Logger.d(TAG, "applyAttributeSet")

    val array = context.obtainStyledAttributes(
      null, R.styleable.VZBCastBar, 0,
      R.style.Widget_Belsario_Futura_BelsarioCastBar
    )

    fallbackThumbnail = array.getDrawable(R.styleable.VZBCastBar_vzb_castBarPlayingThumbnailFallback)
    val titleStyle: Int =
      array.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingTitleLabelStyle, 0)
    TextViewCompat.setTextAppearance(titleLabelView, titleStyle)
    val subtitleStyle: Int =
      array.getResourceId(R.styleable.VZBCastBar_vzb_castBarPlayingSubtitleLabelStyle, 0)
    TextViewCompat.setTextAppearance(subtitleLabelView, subtitleStyle)
    scaleType = array.getInt(
      R.styleable.VZBCastBar_vzb_castBarPosterImageScaleType,
      -1
    )

    progressBarVerticalPosition =
      array.getInt(R.styleable.VZBCastBar_vzb_castBarProgressBarVerticalPosition, -1)
    progressBarHorizontalPosition =
      array.getInt(R.styleable.VZBCastBar_vzb_castBarProgressBarHorizontalPosition, -1)
    val params = progressBar.layoutParams as RelativeLayout.LayoutParams
    // -1 is RelativeLayout.TRUE for the parent-alignment rules. Position 1 pins the bar to the
    // bottom; 0 and any other value, including the -1 default, pin it to the top.
    when (progressBarVerticalPosition) {
      0 -> params.addRule(ALIGN_PARENT_TOP, -1)
      1 -> params.addRule(ALIGN_PARENT_BOTTOM, -1)
      else -> params.addRule(ALIGN_PARENT_TOP, -1)
    }
    when (progressBarHorizontalPosition) {
      0 -> params.addRule(ALIGN_PARENT_LEFT, -1)
      // Starts the bar at the left edge of the details container instead of the parent's left
      // edge.
      1 -> params.addRule(ALIGN_LEFT, R.id.mini_player_details_container)
      else -> params.addRule(ALIGN_PARENT_LEFT, -1)
    }
    progressBar.layoutParams = params

    array.recycle()
  }

  fun onStart() {
    Logger.d(TAG, "onStart")
  }

  fun onStop() {
    Logger.d(TAG, "onStop")
    // Stops the view model receiving status updates; onStart does not add the listener back.
    viewModel.detach()
  }

  private fun initView() {
    Logger.d(TAG, "init")
    val mInflater = LayoutInflater.from(context)
    mInflater.inflate(R.layout.vzb_mini_player, this)
    miniPlayerRoot = findViewById<View>(R.id.mini_player_root) as RelativeLayout
    thumbnailView = findViewById<View>(R.id.thumbnail_view) as ImageView
    thumbnailUrl = ""
    titleLabelView = findViewById<View>(R.id.title_view) as TextView
    subtitleLabelView = findViewById<View>(R.id.subtitle_view) as TextView
    playbackButton = findViewById<View>(R.id.button) as ImageView
    progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar

    // The fields declared above the init block are already initialized here, so the defaults read
    // by applyAttributes and updateView are in place.
    applyAttributes()

    viewModel.initialize()
    observeViewModel()

    streamLive = videoStatus.isStreamLive
    // Seeds the view from the status passed in, before any LiveData update arrives.
    updateView(videoStatus)
    updateButtonState(videoStatus.playerState, videoStatus.isAdPlaying)

    // Attach listeners
    playbackButton.setOnClickListener(createPlaybackClickListener())
  }

  init {
    this.context = activity
    this.videoStatus = videoStatus
    initView()
  }

  private fun observeViewModel() {
    viewModel.status.observe(getContext() as LifecycleOwner, { videoStatus ->
      streamLive = videoStatus.isStreamLive
      updateView(videoStatus)
      updateButtonState(videoStatus.playerState, videoStatus.isAdPlaying)
    })
  }

  private fun updateView(videoStatus: VideoStatus) {
    Logger.d(TAG, "updateView")

    val url = viewModel.getThumbnailUrl(videoStatus)
    // The image is reloaded only when the URL changes. An empty URL shows the fallback but keeps
    // the old thumbnailUrl, so the same URL coming back later is not loaded again.
    if (url != thumbnailUrl) {
      thumbnailView.setImageDrawable(fallbackThumbnail)
      if (!TextUtils.isEmpty(url)) {
        loadImage(url, thumbnailView)
        thumbnailView.scaleType = viewModel.toScaleType(scaleType)
        thumbnailUrl = url
      }
    }

    titleLabelView.text = viewModel.getTitle(context)
    subtitleLabelView.text = viewModel.getSubtitle(context)

    // For a live stream the view model returns 1 for both max and progress, so the bar shows as
    // full.
    progressBar.max = viewModel.getDuration(videoStatus)
    progressBar.progress = viewModel.getPosition(videoStatus)
  }

  private fun loadImage(
    url: String,
    view: ImageView
  ) {
    Logger.d(TAG, "loadImageURL with url = $url")

    if (!TextUtils.isEmpty(url)) {
      DeviceTypeUtils.loadImage(url, ImageLoadCallback(view, this))
    }
  }

  private fun updateButtonState(newState: Int, newAdPlaying: Boolean) {
    Logger.d(TAG, "updateButtonState adPlaying = $newAdPlaying playerState = $newState")

    // Only a change in state or ad flag redraws the button. Because playerState starts at 0, a
    // first status with state 0 and no ad leaves the button in its inflated default.
    if (playerState != newState || adPlaying != newAdPlaying) {
      // State 2 counts as playing and state 3 as not playing; both keep the button usable unless
      // an ad is playing. Every other state disables it.
      if (newState == 2 || newState == 3) {
        setPlaybackButtonState(newState, newAdPlaying)
      } else {
        playbackButton.isEnabled = false
        playing = false
        updatePlaybackIcon()
      }

      adPlaying = newAdPlaying
      playerState = newState
    }
  }

  private fun setPlaybackButtonState(newState: Int, newAdPlaying: Boolean) {
    Logger.d(TAG, "setPlaybackButtonState")
    playbackButton.isEnabled = !newAdPlaying
    playing = 2 == newState
    updatePlaybackIcon()
  }

  private fun updatePlaybackIcon() {
    val resourceId: Int
    // Only a live stream with the "stop" label gets the stop icon; every other case shows pause
    // while playing and play otherwise.
    if (streamLive && (SettingsFacade.getInstance().adLabel == "stop")) {
      resourceId = R.drawable.cast_ic_mini_controller_stop
    } else if (streamLive && (SettingsFacade.getInstance().adLabel == "playpause")) {
      resourceId =
        if (playing) R.drawable.cast_ic_mini_controller_pause else R.drawable.cast_ic_mini_controller_play
    } else {
      resourceId = if (playing) R.drawable.cast_ic_mini_controller_pause
      else R.drawable.cast_ic_mini_controller_play
    }

    playbackButton.setImageResource(resourceId)
    Logger.d(TAG, "setPlaybackButtonState resourceId: $resourceId")
  }

  private fun createPlaybackClickListener(): OnClickListener {
    Logger.d(TAG, "createPlaybackButtonClickListener")

    return OnClickListener {
      val castStrings = SettingsFacade.getInstance()
      val videoClient = viewModel.videoClient

      if (videoClient != null) {
        // For live streams, "stop" stops playback, and "playpause" toggles only when haptics are
        // off. Any other label makes a live tap do nothing. A null client also ignores the tap.
        if (streamLive) {
          when {
            castStrings.adLabel == "stop" -> {
              videoClient.stop()
            }
            castStrings.adLabel == "playpause" -> {
              if (!castStrings.isHapticEnabled) {
                togglePlayback(videoClient)
              }
            }
          }
        } else {
          togglePlayback(videoClient)
        }
      }
    }
  }

  /**
   * Flips playing and the icon at once, without waiting for a status update. A later update
   * changes them again only if state or ad flag differs from the cached values.
   */
  private fun togglePlayback(videoClient: VideoClient) {
    if (playing) {
      videoClient.pause()
      playing = false
      updatePlaybackIcon()
    } else {
      videoClient.play()
      playing = true
      updatePlaybackIcon()
    }
  }

  companion object {
    const val TAG = "VZBSDK_MiniPlayerLayout"
  }
}
