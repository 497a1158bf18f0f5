/*
 * A RelativeLayout that inflates the cast bar, fills its title, subtitle and device icon from
 * CastBarViewModel, and opens the cast entry point when tapped. Construction runs initViews, which
 * inflates the views, starts the activity-scoped view model, subscribes to it and reads the styled
 * attributes. The view model's connection state and selected device are merged into one pair
 * stream. Only when both are present does applyState pick that state's text appearances and ask
 * the view model for the text. The host activity must be a FragmentActivity, because both the view
 * model lookup and the lifecycle owner cast depend on it.
 */
package com.yourcompany.internal

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProviders
import tv.belsario.R
import tv.belsario.utils.Logger

/**
 * <p>Layout of the cast bar that shows the cast connection state
 * and the device to cast to.</p>
 */
internal class CastBarLayout(private val activity: Activity) : RelativeLayout(activity) {
    /**
     * Shows the selected device's icon; its scale type comes from deviceIconScaleType.
     */
    private lateinit var thumbnailView: ImageView

    private lateinit var titleLabelView: TextView

    private lateinit var subtitleLabelView: TextView
    /**
     * Root of the inflated layout, found by id; the click listener is set on this view.
     */
    private lateinit var baseView: RelativeLayout

    /**
     * Style resource ids per connection state, filled in by applyStyleAttributes; each is -1 until
     * then, and 0 if the attribute is absent from the theme and the default style.
     */
    private var notConnectedTitleStyle: Int = -1

    private var notConnectedSubtitleStyle: Int = -1

    private var connectingTitleStyle: Int = -1

    private var connectingSubtitleStyle: Int = -1

    private var connectedTitleStyle: Int = -1

    private var connectedSubtitleStyle: Int = -1

    /**
     * Raw attribute index for the icon scale type; -1 when unset, which toScaleType maps to
     * FIT_CENTER.
     */
    private var deviceIconScaleType: Int = -1

    companion object {
        const val TAG = "VZBSDK_CastBarLayout"
    }


    // Lazy Kotlin property delegate
    private val viewModel by lazy {
        // Scoped to the activity, so every layout in the same activity gets the same
        // CastBarViewModel; the cast throws ClassCastException if the activity is not a
        // FragmentActivity.
        ViewModelProviders.of(activity as FragmentActivity).get(CastBarViewModel::class.java)
    }

    init {
        // Runs during construction, so the views exist and observation has started before any
        // caller can use the layout.
        initViews()
    }

    /**
     * With no attribute set and no default style attribute, values come from the theme and the
     * Widget_Belsario_Futura_BelsarioCastBar style.
     */
    fun applyStyleAttributes(context: Context) {

        // The TypedArray is indexed by VZBCastBar attribute positions and must be recycled after
        // the reads below.
        val typedArray = context.obtainStyledAttributes(null, R.styleable.VZBCastBar,
            0, R.style.Widget_Belsario_Futura_BelsarioCastBar)

        // getResourceId falls back to 0 for a missing style, so after this method each state style
        // field holds 0 rather than -1.
        notConnectedTitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarNotConnectedTitleLabelStyle,
            0
        )
        notConnectedSubtitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarNotConnectedSubtitleLabelStyle,
            0
        )

        connectingTitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectingTitleLabelStyle,
            0
        )
        connectingSubtitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectingSubtitleLabelStyle,
            0
        )

        connectedTitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectedTitleLabelStyle,
            0
        )
        connectedSubtitleStyle = typedArray.getResourceId(
            R.styleable.VZBCastBar_vzb_castBarConnectedSubtitleLabelStyle,
            0
        )

        // Read as a plain integer, not a resource, so an unset attribute stays -1 and later gives
        // FIT_CENTER.
        deviceIconScaleType = typedArray.getInt(
            R.styleable.VZBCastBar_vzb_castBarDeviceIconImageScaleType,
            -1
        )

        // Returns the TypedArray to the framework pool; it must not be read after this call.
        typedArray.recycle()

    }

    /**
     * Only logs; neither this nor onStop starts or stops the view model.
     */
    fun onStart() {
        Logger.d(TAG, "onStart")
    }

    fun onStop() {
        Logger.d(TAG, "onStop")
    }

    fun initViews() {
        Logger.d(TAG, "init")

        // Passing this as the root attaches the layout's children directly to this RelativeLayout,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.vzb_cast_bar_layout, this)

        // The !! turns a missing id in vzb_cast_bar_layout into a NullPointerException at
        // construction.
        baseView = findViewById(R.id.rl_cast_bar)!!
        thumbnailView = findViewById(R.id.thumbnail_view)!!
        titleLabelView = findViewById(R.id.title_view)!!
        subtitleLabelView = findViewById(R.id.subtitle_view)!!

        baseView.setOnClickListener {

            // A tap anywhere on the root view passes the host activity to the entry point
            // manager's showCastBar.
            UiConfigManager.getWorkflowManager().createEntryPointManager().showCastBar(activity)

        }

        // start pushes the current state and device into LiveData before observation begins; the
        // observer still receives those latest values once the lifecycle owner is at least
        // started.
        viewModel.start(context)

        observeViewModel()

        applyStyleAttributes(context)


    }

    // Listen to changes in the ViewModel
    fun observeViewModel() {
        // The host context doubles as the LifecycleOwner, so updates are delivered only while it
        // is started and observation ends when it is destroyed.
        val lifecycleOwner = this.context as LifecycleOwner


        // Multiple LiveData sources
        val deviceStateData = MediatorLiveData<
                Pair<CastConnectionState?, Device?>>()

        // Each source update re-emits the pair with the other source's current value, so a state
        // change alone still redraws with the last selected device.
        deviceStateData.addSource(viewModel.state) {
                deviceState -> deviceStateData.value = Pair(deviceState,
            viewModel.selectedDevice.value)
        }

        // For example, a newly selected device while the state is CONNECTED emits (CONNECTED,
        // newDevice).
        deviceStateData.addSource(viewModel.selectedDevice) {
                selectedDevice -> deviceStateData.value = Pair(viewModel.state.value,
            selectedDevice)
        }

        // Nothing is applied until both halves are non-null; a state of CONNECTED before any
        // device is selected arrives as (CONNECTED, null) and the bar keeps its previous content.
        deviceStateData.observe(lifecycleOwner,

            { (state, deviceInstance) ->
                state?.let { connectionState ->
                    deviceInstance?.let { device ->
                        applyState(connectionState, device)
                    }
                }
            }
        )

    }

    /**
     * Maps a connection state to one updateView call with that state's styles. NOT_CONNECTED uses
     * the device from the view model, while CONNECTING and CONNECTED use the current device from
     * ServiceLocator.
     */
    fun applyState(state: CastConnectionState,
                         deviceInstance: Device) {

        when (state) {
            // Returns without touching the views, so whatever was shown last stays visible.
            CastConnectionState.NO_DEVICE_AVAILABLE -> {
                // Nothing to show
            }

            CastConnectionState.NOT_CONNECTED -> {

                // When this state is disabled in SettingsFacade, the bar is left unchanged.
                if (SettingsFacade.getInstance().isCastBarEnabledForNotConnected()) {
                    updateView(
                        title = viewModel.getCardTitle(
                            state,
                            deviceInstance,
                            context
                        ),
                        subTitle = viewModel.getCardSubtitle(
                            state,
                            deviceInstance,
                            context
                        ),
                        deviceInstance = deviceInstance,
                        titleStyle = notConnectedTitleStyle,
                        subTitleStyle = notConnectedSubtitleStyle
                    )
                }
            }

            CastConnectionState.CONNECTING -> {

                if (SettingsFacade.getInstance().isCastBarEnabledForConnecting()) {
                    // The deviceInstance argument is not used here; the title, subtitle and icon
                    // all come from the device ServiceLocator reports as current.
                    val selectedDevice = ServiceLocator.getInstance()
                        .getCurrentDevice()

                    updateView(
                        title = viewModel.getCardTitle(
                            state,
                            selectedDevice,
                            context
                        ),
                        subTitle = viewModel.getCardSubtitle(
                            state,
                            selectedDevice,
                            context
                        ),
                        deviceInstance = selectedDevice,
                        titleStyle = connectingTitleStyle,
                        subTitleStyle = connectingSubtitleStyle
                    )
                }
            }

            CastConnectionState.CONNECTED -> {

                if ( SettingsFacade.getInstance().isCastBarEnabledForConnected()
                )  {
                    val selectedDevice = ServiceLocator.getInstance()
                        .getCurrentDevice()

                    updateView(
                        title = viewModel.getCardTitle(
                            state,
                            selectedDevice,
                            context
                        ),
                        subTitle = viewModel.getCardSubtitle(
                            state,
                            selectedDevice,
                            context
                        ),
                        deviceInstance = selectedDevice,
                        titleStyle = connectedTitleStyle,
                        subTitleStyle = connectedSubtitleStyle
                    )
                }
            }

            // PLAYING shows the mini player instead of this bar.
            else -> {
            }
        }
    }

    /**
     * Styles, text, icon and scale type are all set on every call, so each applied state fully
     * replaces what the previous state showed.
     */
    fun updateView(title: String,
                   subTitle: String,
                   deviceInstance: Device,
                   @StyleRes titleStyle: Int,
                   @StyleRes subTitleStyle: Int) {

        Logger.d(TAG, "updateView")


        TextViewCompat.setTextAppearance(
            titleLabelView,
            titleStyle
        )
        TextViewCompat.setTextAppearance(
            subtitleLabelView,
            subTitleStyle
        )

        this.titleLabelView.text = title
        this.subtitleLabelView.text = subTitle

        thumbnailView.setImageResource(
            DeviceTypeUtils.getDeviceIconResource(
                deviceInstance
            )
        )
        // deviceIconScaleType is read once from the attributes, so every state uses the same scale
        // type; for example, index 1 gives CENTER_CROP.
        thumbnailView.scaleType = viewModel.toScaleType(
            deviceIconScaleType
        )

    }


}
