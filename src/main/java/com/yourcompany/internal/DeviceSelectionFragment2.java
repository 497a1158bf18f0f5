/*
 * Binds the device-picker layout in onViewCreated, fills a list adapter with DeviceManager2's
 * sorted devices, and switches between the device list, a scanning view and an error view. The
 * cold-start flag in FeatureFlags is shared state: PhoneSelectionState sets it,
 * updateScanningView2 and timeoutRunnable clear it, and updateContentVisibility only reads it.
 * onResume and the presenter callbacks re-run the refresh methods, which read connection state
 * from ServiceLocator to set the instruction text and the phone check mark. Every refresh touches
 * views bound in onViewCreated, so each relies on that having run first.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioDeviceListScanningView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionErrorView;
import tv.belsario.ui.presentations.views.BelsarioDeviceSelectionPhoneView;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device picker screen. It reads devices from DeviceManager2 and the cold-start flag from
 * FeatureFlags, and reports choices through listener. play, pause, stop and seekTo re-sync this
 * view rather than control playback.
 */
public class DeviceSelectionFragment2 extends BaseFragment
        implements SmartPlayContract.Presenter {

    public static final String TAG = "t1";
    public static final int DEFAULT_COLUMN_COUNT = 4;

    /**
     * Set only through onSuccess2; every use checks it for null, so clicks and the timeout do
     * nothing before a listener arrives.
     */
    public SmartPlayContract.View2 listener;

    // Item clicks are ignored while this is set
    public boolean scrolling;

    /**
     * All view fields below are null until onViewCreated binds them.
     */
    public TextView videoTitleText;

    public ViewGroup contentGroup;

    public ViewGroup devicesGroup;

    public ListView devicesListView;
    public BelsarioTelevisionView televisionView;
    public TextView instructionText;

    public BelsarioDeviceSelectionPhoneView thisPhoneView;
    public BelsarioDeviceListScanningView scanningView;
    public BelsarioDeviceSelectionErrorView errorView;

    /**
     * Created in onViewCreated with the sorted devices at that time; refreshDeviceList later swaps
     * in a fresh list through setDevices.
     */
    public DeviceListAdapter deviceAdapter;

    // --------------------------------------
    // Lifecycle
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the instance is retained across configuration changes, listener and scrolling
        // survive them, while the view fields are reassigned each time onViewCreated runs.
        super.onCreate(savedInstanceState);

        // Retain fragment instance
        setRetainInstance(true);

        MetricsLogger.onDeviceSelectionCreated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View fragmentView =
                inflater.inflate(
                        R.layout.vzb_fragment_device_selection,
                        container,
                        false);

        return fragmentView;
    }

    @Override
    public void onViewCreated(
            @NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View Layout setup
        //

        contentGroup = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_contentGroup);
        instructionText = (TextView) view.findViewById(R.id.vzb_deviceSelection_instructionTextView);
        televisionView = (BelsarioTelevisionView) view.findViewById(R.id.vzb_deviceSelection_televisionView);

        videoTitleText = (TextView) view.findViewById(R.id.vzb_deviceSelection_videoTitleTextView);

        devicesGroup = (ViewGroup) view.findViewById(R.id.vzb_deviceSelection_devicesGroup);
        devicesListView = (ListView) view.findViewById(R.id.vzb_deviceSelection_devicesListView);
        // The adapter gets the device list only at creation; later changes reach it only through
        // refreshDeviceList.
        deviceAdapter =
                DeviceListViewFactory.createListAdapter(
                        getActivity(),
                        devicesListView,
                        getDevices(),
                        R.style.Widget_Belsario_DeviceInfoView);

        devicesListView.setAdapter(deviceAdapter);
        devicesListView.setOnItemClickListener(onItemClickListener);
        devicesListView.setOnScrollListener(onScrollListener);

        thisPhoneView = (BelsarioDeviceSelectionPhoneView) view.findViewById(R.id.vzb_deviceSelection_thisPhoneView);
        thisPhoneView.setOnClickListener(thisPhoneClickListener);

        scanningView = (BelsarioDeviceListScanningView) view.findViewById(R.id.vzb_deviceSelection_scanningForDevicesView);
        scanningView.setTimeoutOnFinishedRunnable(timeoutRunnable);

        errorView = (BelsarioDeviceSelectionErrorView) view.findViewById(R.id.vzb_deviceSelectionError_rootView);
        errorView.setOnButtonClickListener(errorButtonClickListener);

        // Decides list versus scanning view on first display; if devices already exist, this also
        // clears the cold-start flag.
        updateScanningView2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notify that the Belsario UI is shown
        DiscoveryManager.getInstance().onBelsarioUIShown();

        // Instruction text, phone check and device list are refreshed before visibility is chosen,
        // so what shows on resume reflects the current connection state and device count.
        refreshDeviceList();
        updateVideoTitle();
        updateContentVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tells DiscoveryManager the UI is gone, then lets the listener drop this card.
        DiscoveryManager.getInstance().onBelsarioUIHidden();

        if (listener != null) {
            listener.cardWasDismissed(this);
        }
    }

    @Override
    public void onSuccess2(SmartPlayContract.View2 listener) {
        // Replaces any earlier listener; passing null turns off every listener callback from this
        // fragment, since each use is null-checked.
        this.listener = listener;
    }

    @Override
    public void play() {
        refreshDeviceList();
        updateContentVisibility();
    }

    @Override
    public void pause() {
        // Unlike play, pause also re-runs updateScanningView2, so a pause can end the scanning
        // state and clear the cold-start flag once devices exist.
        updateScanningView2();
        updateContentVisibility();
        refreshDeviceList();
    }

    @Override
    public void stop() {
        refreshDeviceList();
    }

    @Override
    public void seekTo(int seekToDeviceId) {
        // The argument is used as a list position, not looked up as a device id; the null check
        // covers calls before onViewCreated.
        if (devicesListView != null) {
            devicesListView.smoothScrollToPosition(seekToDeviceId);
        }
    }

    // --------------------------------------
    // Device Selection Interface
    //

    public final void updateVideoTitle() {

        // The icon goes through a BelsarioTVBundle cast, so televisionView must be that type
        // wherever this check passes.
        if (DeviceTypeUtils.shouldUseAppIcon(getActivity())) {
            ((BelsarioTVBundle) televisionView).setPhoneIcon(R.attr.vzb_appIcon);
        }

        // The current video wins; the requested video is only a fallback when nothing is current.
        AppVideo currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        if (currentVideo == null) {
            currentVideo = VideoSessionManager.getInstance().getRequestedVideo();
        }

        // With neither video, the title is hidden and no image is loaded for the television view.
        if (currentVideo == null) {
            videoTitleText.setVisibility(View.GONE);
            return;
        }

        String imageUrl = currentVideo.getImageUrl();

        // Passes the video's image URL to the television view; the callback acts only when the
        // result is true, and a failure is just logged while the title stays shown.
        televisionView.a(imageUrl, new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    televisionView.e();
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(TAG, "Error setting poster image: " + error.getMessage());
            }
        });

        videoTitleText.setVisibility(View.VISIBLE);
        videoTitleText.setText(currentVideo.getTitle());
    }

    public final void refreshDeviceList() {
        // A detached fragment has no activity for resources, so nothing is refreshed;
        // deviceAdapter must already exist from onViewCreated.
        if (getActivity() == null) {
            return;
        }

        updateInstructionText();
        updateThisPhoneCheck();

        ArrayList<Device> newDevices = getDevices();

        deviceAdapter.setDevices(newDevices);
    }

    public final void updateInstructionText() {
        // Connection states not named in the switch keep the DEFAULT UI state and the generic
        // message chosen below.
        DeviceConnectionManager.ConnectionState currentState = ServiceLocator.getInstance().getState();

        BelsarioTelevisionView.UiState newUiState = BelsarioTelevisionView.UiState.DEFAULT;

        // The generic message depends on form factor: the phone string when
        // DeviceTypeUtils.isPhone is true, otherwise the tablet string.
        String instructionMessage = String.valueOf(DeviceTypeUtils.isPhone(getActivity()) ?
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_phone) :
                getResources().getText(R.string.vzb_device_selection_watch_on_tv_or_tablet));

        switch (currentState) {
            default:
                break;
            // Selection, pairing, install and app launch all show CONNECTING_TO_DEVICE with the
            // same launching message; these branches need getPrimaryController() to return a
            // controller.
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_SELECTED:
                newUiState = BelsarioTelevisionView.UiState.CONNECTING_TO_DEVICE;
                instructionMessage = String.format("Launching app on %s", getPrimaryController().friendlyName);
                break;
            case SCREEN_CONNECTION_STARTED:
                newUiState = BelsarioTelevisionView.UiState.CONNECTING_TO_DEVICE;
                instructionMessage = String.format("Connecting to %s", getPrimaryController().friendlyName);
                break;
            // Example: a primary controller whose friendlyName is "Den" gives UI state CONNECTED
            // and the text "Connected to Den".
            case SCREEN_CONNECTED:
                newUiState = BelsarioTelevisionView.UiState.CONNECTED;
                instructionMessage = String.format("Connected to %s", getPrimaryController().friendlyName);
                break;
            case SCREEN_POWER_ON_STARTED:
                newUiState = BelsarioTelevisionView.UiState.POWERING_ON_DEVICE;
                // Powering on names the secondary controller, while every other branch names the
                // primary one.
                instructionMessage = String.format("Powering on %s", getSecondaryController().friendlyName);
                break;
        }

        televisionView.setUiState(newUiState);

        String textToShow = String.valueOf(instructionMessage);
        instructionText.setText(textToShow);
    }

    public final void updateThisPhoneCheck() {
        // The check mark mirrors ServiceLocator's phone-connected state on each refresh.
        if (ServiceLocator.getInstance().isPhoneConnected()) {
            thisPhoneView.setChecked(true);
        } else {
            thisPhoneView.setChecked(false);
        }
    }

    public final void updateContentVisibility() {
        // The cold-start flag keeps the content groups visible even with zero devices, instead of
        // showing the error view.
        boolean fallbackToThisPhoneShowing =
                FeatureFlags.getInstance().deepLinkColdStartShowEnabled;

        // Example: 0 devices with the flag false shows only errorView; 2 devices shows the content
        // regardless of the flag.
        if (DeviceManager2.getInstance().getSortedDeviceCount() > 0 ||
                fallbackToThisPhoneShowing) {
            errorView.setVisibility(View.GONE);
            contentGroup.setVisibility(View.VISIBLE);
            devicesGroup.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            contentGroup.setVisibility(View.GONE);
            devicesGroup.setVisibility(View.GONE);
        }
    }

    public final void updateScanningView2() {
        boolean fallbackToThisPhoneShowing =
                FeatureFlags.getInstance().deepLinkColdStartShowEnabled;

        boolean devicesAlreadyExist = !DeviceManager2.getInstance().getSortedDevices().isEmpty();

        Logger.d(TAG, String.format("updateScanningView() %s && %s", fallbackToThisPhoneShowing, devicesAlreadyExist));
        // Deep-link cold start with no devices yet
        if (FeatureFlags.getInstance().deepLinkColdStartShowEnabled &&
                !devicesAlreadyExist) {
            // Flag set and no devices yet: the list is hidden and scanningView.a receives 4L.
            devicesListView.setVisibility(View.GONE);

            // show scanning view
            scanningView.a(4L);
        } else {
            // Every other case shows the list and clears the flag, so later calls stay in list
            // mode until something sets the flag again.
            devicesListView.setVisibility(View.VISIBLE);

            // show list-view
            scanningView.a();

            // Clear the cold start flag
            FeatureFlags.getInstance().deepLinkColdStartShowEnabled = false;
        }
    }

    public final ArrayList<Device> getDevices() {
        ArrayList<Device> devices = DeviceManager2.getInstance().getSortedDevices();
        return devices;
    }

    // --------------------------------------
    // Listeners
    //
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Device selectedDevice;
            // A tap that arrives while scrolling is dropped, not deferred.
            if (!scrolling) {
                // The cast relies on the adapter's items being Device objects, as the adapter is
                // built from getDevices().
                selectedDevice = (Device) adapterView.getItemAtPosition(i);
            } else {
                return;
            }

            if (listener != null) {
                listener.showMediaItem(selectedDevice);
            }
        }
    };

    /**
     * A non-idle scroll state sets scrolling, and the idle state or the next onScroll callback
     * clears it.
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            scrolling = false;
        }
    };

    public View.OnClickListener thisPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Choosing this phone uses the same showMediaItem path as a listed device, passing
                // Device.getPhoneDevice().
                listener.showMediaItem(Device.getPhoneDevice());
            }
        }
    };

    // Runs when the scanning view times out; falls back to this phone
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before falling back, so later visibility and scanning checks no
            // longer treat this as a cold start.
            FeatureFlags.getInstance().deepLinkColdStartShowEnabled = false;
            if (listener != null) {
                listener.showMediaItem(Device.getPhoneDevice());
            }
        }
    };

    public View.OnClickListener errorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The error view's button only asks the listener to show loading; this fragment
                // starts no scan itself.
                listener.showLoading();
            }
        }
    };
}
