/*
 * Hosts a cast bar whose content follows the connection state published by an activity-scoped view
 * model. Each state change goes through onSessionStateChanged, which asks SettingsFacade whether
 * that state allows the bar. If it does, the handler installs the lazily built bar controller or
 * mini player and shows the fragment; otherwise it hides the fragment. Showing and hiding toggle
 * the root view's visibility, copy it into the view model's videoListenerAdded flag and notify the
 * optional CastBarVisibilityListener.
 */
package tv.belsario.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.yourcompany.internal.CastBarFragmentViewModel
import com.yourcompany.internal.CastBarLayout
import com.yourcompany.internal.CastConnectionState
import com.yourcompany.internal.MiniPlayerLayout
import com.yourcompany.internal.SettingsFacade
import tv.belsario.R
import tv.belsario.api.session.VideoStatus
import tv.belsario.utils.Logger

/**
 * It displays the CastBar and reacts to casting changes.
 */
class CastBarFragment : Fragment(), View.OnClickListener {

    /**
     * Scoped to the hosting activity, so its state and flags outlive this fragment's views and are
     * shared with other users of this view model class there. Because of the cast, the first
     * access must happen while the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarFragmentViewModel::class.java)
    }

    private lateinit var fragmentView: View
    private lateinit var baseLayout: FrameLayout
    /**
     * Built on a PLAYING state and cleared by every hideCastBar call, so the next PLAYING builds a
     * fresh one from the current video status.
     */
    private var miniPlayer: MiniPlayerLayout? = null
    private var barController: CastBarLayout? = null
    private var visibilityListener: CastBarVisibilityListener? = null

    companion object {
        const val TAG = "VZBSDK_CastBarFragment"

        /**
         * The four non-playing states all show the bar controller, while PLAYING shows the mini
         * player; a null or unlisted state changes nothing. For example, CONNECTED with its
         * setting off calls hideCastBar, which drops the mini player and resets the view model's
         * device state.
         */
        private fun onSessionStateChanged(fragment: CastBarFragment, deviceState: CastConnectionState?) {
            when (deviceState) {

                CastConnectionState.NO_DEVICE_AVAILABLE -> {
                    Logger.d(TAG, "NO_DEVICE_AVAILABLE")
                    if (SettingsFacade.getInstance().isCastBarEnabledForNoDevice()) {
                        fragment.ensureBarController()
                        fragment.barController?.let { fragment.addViewToBaseLayout(it) }
                        fragment.showCastBar()
                    } else {
                        fragment.hideCastBar()
                    }
                }

                CastConnectionState.NOT_CONNECTED -> {
                    Logger.d(TAG, "NOT_CONNECTED")
                    if (SettingsFacade.getInstance().isCastBarEnabledForNotConnected()) {
                        fragment.ensureBarController()
                        fragment.barController?.let { fragment.addViewToBaseLayout(it) }
                        fragment.showCastBar()
                    } else {
                        fragment.hideCastBar()
                    }
                }

                CastConnectionState.CONNECTING -> {
                    Logger.d(TAG, "CONNECTING")
                    if (SettingsFacade.getInstance().isCastBarEnabledForConnecting()) {
                        fragment.ensureBarController()
                        fragment.barController?.let { fragment.addViewToBaseLayout(it) }
                        fragment.showCastBar()
                    } else {
                        fragment.hideCastBar()
                    }
                }

                CastConnectionState.CONNECTED -> {
                    Logger.d(TAG, "CONNECTED")
                    if (SettingsFacade.getInstance().isCastBarEnabledForConnected()) {
                        fragment.ensureBarController()
                        fragment.barController?.let { fragment.addViewToBaseLayout(it) }
                        fragment.showCastBar()
                    } else {
                        fragment.hideCastBar()
                    }
                }

                CastConnectionState.PLAYING -> {
                    Logger.d(TAG, "PLAYING")
                    if (SettingsFacade.getInstance().isCastBarEnabledForPlaying()) {
                        // With no video status in the view model, no mini player is built and the
                        // base layout keeps its current child, yet the fragment is still made
                        // visible.
                        fragment.viewModel.videoStatus?.let { fragment.ensureMiniPlayer(it) }
                        fragment.miniPlayer?.let { fragment.addViewToBaseLayout(it) }
                        fragment.showCastBar()
                    } else {
                        fragment.hideCastBar()
                    }
                }

                else -> {
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate the layout for this fragment
        return inflater.inflate(R.layout.vzb_cast_bar_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated")
        fragmentView = view
        ensureBarController()
        hideCastBar()
        baseLayout = view.findViewById(R.id.base_layout)!!
        fragmentView.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        Logger.d(TAG, "onStart")
        observeViewModel()
        viewModel.onStart()
        barController?.onStart()
        miniPlayer?.onStart()
    }

    override fun onStop() {
        super.onStop()
        Logger.d(TAG, "onStop")
        // Stopped before hideCastBar, because hideCastBar sets miniPlayer to null and the instance
        // could no longer be reached.
        miniPlayer?.onStop()
        hideCastBar()
        viewModel.onStop()
        barController?.onStop()
    }

    override fun onClick(v: View) {
        Logger.d(TAG, "onClick")

        // Ignored while detached or when no sessionManager is available.
        activity?.let { act ->
            viewModel.sessionManager?.let {
                it.onCastIconClicked(act)
            }
        }
    }

    /**
     * Reports the flag that showCastBar and hideCastBar set, so it is true whenever the fragment
     * is visible, whether it holds the bar controller or the mini player.
     */
    val isMiniPlayerVisible: Boolean
        get() = viewModel.videoListenerAdded

    fun getMiniPlayerHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.belsario_castbar_height)
    }

    fun setCallback(callback: CastBarVisibilityListener) {
        visibilityListener = callback
    }

    private fun observeViewModel() {
        // Clearing this fragment's earlier observers first means each restart registers exactly
        // one observer.
        viewModel.state.removeObservers(this)
        viewModel.state.observe(this, Observer { onSessionStateChanged(this, it) })
    }

    /**
     * Clearing first keeps at most one child, so the bar controller and the mini player replace
     * each other. Calls made before onViewCreated assigns baseLayout are ignored.
     */
    private fun addViewToBaseLayout(view: View) {
        if (this::baseLayout.isInitialized) {
            Logger.d(TAG, "addViewToBaseLayout")
            baseLayout.removeAllViews()
            baseLayout.addView(view)
        }
    }

    /**
     * Show the Cast Bar on the screen.
     */
    private fun showCastBar() {
        Logger.d(TAG, "showCastBarFragment")
        if (this::fragmentView.isInitialized) {
            // Acting only on a change of visibility means the listener gets onCastBarShown once
            // per transition, not on every state update.
            if (fragmentView.visibility != View.VISIBLE) {
                fragmentView.visibility = View.VISIBLE
                viewModel.videoListenerAdded = true
                visibilityListener?.onCastBarShown()
            }
        }
    }

    /**
     * Hide the Cast Bar from the screen.
     */
    private fun hideCastBar() {
        Logger.d(TAG, "hideCastBarFragment")
        miniPlayer = null
        if (this::baseLayout.isInitialized) {
            baseLayout.removeAllViews()
        }
        // Runs on every hide, including from onStop and from disabled states.
        viewModel.deviceState = CastConnectionState.NO_DEVICE_AVAILABLE
        if (this::fragmentView.isInitialized) {
            if (fragmentView.visibility != View.GONE) {
                fragmentView.visibility = View.GONE
                viewModel.videoListenerAdded = false
                visibilityListener?.onCastBarHidden()
            }
        }
    }

    /**
     * Used to make sure that the barController instance is created only once by the CastBarFragment
     */
    private fun ensureBarController() {
        // Needs an attached fragment with an activity; otherwise barController stays null and the
        // callers' let blocks skip adding it.
        if (barController == null && isAdded) {
            activity?.let {
                barController = CastBarLayout(it)
            }
        }
    }

    /** Used to make sure that the miniPlayer instance is created only once by the CastBarFragment  */
    private fun ensureMiniPlayer(videoStatus: VideoStatus) {
        // The video status is used only at construction, so an existing mini player is not rebuilt
        // by later PLAYING states until hideCastBar clears it.
        if (miniPlayer == null && isAdded) {
            activity?.let {
                miniPlayer = MiniPlayerLayout(it, videoStatus)
            }
        }
    }
}
