/*
 * Runs a step-by-step flow that guides the user through installing a companion app on the selected
 * screen device, showing one view per step inside the fragment's container and reporting the
 * result through the ResponseCallback from getController(). Every step change goes through
 * InstallEventHandler as a Message whose what is an InstallEvent step. The handler drops any event
 * whose step is not above currentEvent, so the flow only moves forward and nothing runs after
 * ERROR. Device commands run through the primary controller's check methods. Their callbacks hold
 * the fragment weakly and answer by posting the next event or calling failInstall.
 * InstallViewFactory inflates and fills each step's view, and timings are logged against the
 * static METRICS_SESSION timer that onCreate resets.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallFragment2 extends BaseFragment<ResponseCallbacks.ResponseCallback> implements ResponseCallbacks.ResponseCallbackHolder {

    /**
     * Log tag shared by every log call in this class and its nested handler and callbacks.
     */
    public static final String TAG12 = "kc";
    /**
     * Bundle key that carries the error code string ("COMMAND_FAILED" or "EXCEEDED_TIMEOUT" here)
     * from failInstall to the handler's ERROR case, which hands it to the metrics event and to
     * stopInstall.
     */
    public static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Saved-state key for currentEvent's step, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String STEP_KEY = "current_step";

    /**
     * Delay before WAITING_FOR_APP_INSTALL is posted after a confirmation screen appears. It is an
     * int in milliseconds because it is passed straight to sendEmptyMessageDelayed through
     * postInstallEventDelayed.
     */
    public static final int WAIT_TIMEOUT_MS = 30 * 1000; // 30 sec

    /**
     * Represents each allowed view for the app install UI
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppInstallViewDef {}
    /**
     * The six names accepted by createViewFor; each maps to one create method there, and any other
     * string makes it throw NoSuchElementException.
     */
    public static final String VIEW_REQUEST_PERMISSION = "RequestPermission";
    public static final String VIEW_LAUNCH_APP_STORE = "LaunchAppStore";
    public static final String VIEW_CONFIRM_INSTALL = "ConfirmInstall";
    public static final String VIEW_WAIT_FOR_INSTALL = "WaitForInstall";
    public static final String VIEW_CONFIRM_WITH_REMOTE = "ConfirmInstallWithDigitalRemote";
    public static final String VIEW_INSTALL_SUCCESSFUL = "InstallSuccessful";


    /**
     * Static, so every instance of this fragment shares one timer. Each metric call logs the time
     * since the last mark and since start, then calls mark(), so the next step's "since last"
     * starts from that point.
     */
    public static ElapsedTimer METRICS_SESSION;

    // Current install event
    public InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

    /**
     * Created in onCreate. It must exist before any post method, failInstall or clearPendingEvents
     * runs, because they all dereference it.
     */
    public InstallEventHandler eventHandler;
    /**
     * Set in onCreateView, so the show methods only work once the view has been created.
     */
    public InstallViewFactory viewFactory;

    /**
     * Built in onCreate from the primary controller and handed to the keypad views for the
     * digital-remote and waiting screens of the ROKU type.
     */
    public DeviceCommandRelay keycodeSender;

    /**
     * The group inside the fragment layout whose children showInstallView replaces; it is also the
     * parent passed to inflate so layout params resolve.
     */
    public ViewGroup container;
    public View currentView;

    /**
     * Handles CONFIRMING_APP_INSTALL. It picks between the keypad-remote path for ROKU and the
     * plain confirmation path for other types, and in both paths it starts install polling. If
     * there is no device or controller, it only logs, and the flow stays at CONFIRMING until
     * another event arrives.
     */
    public final void confirmAppInstall() {

        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {

            Logger.v(TAG12, "Confirming app install for the device with type = " + selectedDevice.getDeviceType());

            // For ROKU, the confirmation screen is shown only after the controller reports the
            // connection ready, so a failed check ends the flow with an error instead of showing
            // the keypad.
            if (selectedDevice.getDeviceType() == ScreenType2.ROKU) {
                // Send a command and show the keypad view on success
                selectedDevice.controller.checkConnectionReady(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // A false result is treated like a command failure and goes through
                        // failInstall, the same as onFailure.
                        if (success) {
                            Logger.v(TAG12, "Confirming app install - sending 'select' command to Roku is successful - showing keypad for easy input");
                            showConfirmInstallWithRemote();

                            MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                                    METRICS_SESSION.getElapsedSinceLast(),
                                    METRICS_SESSION.getElapsedSinceStart());
                            METRICS_SESSION.mark();
                            // Queues the move to the waiting screen after 30000 ms. If polling
                            // reports success first, INSTALL_SUCCESSFUL (step 4) becomes current,
                            // and this WAITING event (step 3) is dropped by the handler when it
                            // fires.
                            postInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, WAIT_TIMEOUT_MS);
                            // Polling starts right after the keypad is shown, so its callback can
                            // jump the flow to success or error independently of the delayed event
                            // above.
                            pollInstallStatus();
                        } else {
                            Logger.w(TAG12, "mAppConfirmInstallCallback onFailure");
                            failInstall("COMMAND_FAILED");
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.w(TAG12, "Confirming app install - failed sending 'select' command to Roku");
                        failInstall("COMMAND_FAILED");
                    }
                });
            } else {
                // If the controller is already connected, the confirm command is sent directly,
                // and its callback posts WAITING at once. Otherwise the confirmation view is shown
                // and WAITING is posted only after the timeout.
                if (selectedDevice.controller.isConnectionReady()) {
                    confirmInstallCommand();
                } else {
                    showConfirmInstall();
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                            METRICS_SESSION.getElapsedSinceLast(),
                            METRICS_SESSION.getElapsedSinceStart());
                    METRICS_SESSION.mark();
                    postInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, WAIT_TIMEOUT_MS);
                }
                // Runs in both non-ROKU branches, so polling starts whether or not the confirm
                // command was sent.
                pollInstallStatus();
            }
        } else {
            Logger.w(TAG12, "Confirming app install sanity failed with selectedDevice = " + selectedDevice);
        }
    }

    /**
     * Posts the event's step as an empty message so that handleMessage runs later on the handler's
     * looper rather than inside the caller. The isDetached check skips posting when the fragment
     * reports it is detached.
     */
    public final void postInstallEvent(InstallEvent event) {
        if (isDetached()) {
            Logger.i(TAG12, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG12, "handleInstallEvent(): event = " + event.toString());
        eventHandler.sendEmptyMessage(event.getStep());
    }

    /**
     * Same as postInstallEvent but delayed by delay milliseconds. clearPendingEvents removes the
     * queued message if it has not fired yet.
     */
    public final void postInstallEventDelayed(InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(TAG12, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(TAG12, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        eventHandler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    /**
     * Ends the flow by posting ERROR with the error code attached. The handler accepts the first
     * ERROR, and any later ERROR or other event is dropped because every step is at most 5.
     */
    public final void failInstall(String errorMsg) {
        if (isDetached()) {
            Logger.i(TAG12, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        // Send error message so we can notify caller via handler
        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MSG_KEY, errorMsg);

        // The what value is ERROR's step (5), which the handler maps back with
        // InstallEvent.fromStep.
        final Message error = new Message();
        error.what = InstallEvent.ERROR.getStep();
        error.setData(bundle);
        eventHandler.sendMessage(error);
    }

    /**
     * Removes queued messages for each of the six steps, which cancels delayed CONFIRMING or
     * WAITING events so none runs after onDestroy.
     */
    public final void clearPendingEvents() {
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getStep());
        }
    }

    // -- View Management --
    public final void showInstallView(@AppInstallViewDef String viewName) {
        // The container is emptied before the new view is built. If the factory returns null
        // because the fragment reference is gone, the container stays empty and currentView keeps
        // the previous view.
        container.removeAllViews();
        View v = viewFactory.createViewFor(viewName);
        if(v != null){
            currentView = v;
            container.addView(currentView);
        }
    }

    public final void showRequestPermission() {
        showInstallView(VIEW_REQUEST_PERMISSION);
    }

    public final void showLaunchAppStore() {
        showInstallView(VIEW_LAUNCH_APP_STORE);
    }

    public final void showConfirmInstall() {
        showInstallView(VIEW_CONFIRM_INSTALL);
    }

    public final void showConfirmInstallWithRemote() {
        showInstallView(VIEW_CONFIRM_WITH_REMOTE);
    }

    public final void showWaitForInstall() {
        showInstallView(VIEW_WAIT_FOR_INSTALL);
    }

    public final void showInstallSuccessful() {
        showInstallView(VIEW_INSTALL_SUCCESSFUL);
    }


    // -- Actions --
    public final void requestLaunchAppStore() {
        // Install-button action on the prompt screen. It goes through the handler rather than
        // calling launchAppStore directly, so the forward-only step check applies.
        postInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    public final void onRefreshClicked() {
        // Refresh-button action on the confirming screen. It does not change currentEvent.
        refreshAppPage();
    }

    public final void onRetryClicked() {
        // Retry-button action on the waiting screen shown for LG_WEBOS. It does not change
        // currentEvent.
        reconfirmAppInstall();
    }
    // --


    public final void launchAppStore() {
        // Runs the controller's checkSessionActive, and LaunchAppStoreCallback moves the flow on
        // to CONFIRMING or to ERROR. It does nothing if there is no device or controller.
        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {
            selectedDevice.controller.checkSessionActive(new LaunchAppStoreCallback(this));
        }
    }

    public final void confirmInstallCommand() {
        // Runs checkConnectionReady with ConfirmInstallCallback, whose success posts
        // WAITING_FOR_APP_INSTALL without delay.
        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {
            selectedDevice.controller.checkConnectionReady(new ConfirmInstallCallback(this));
        }
    }

    public final void pollInstallStatus() {
        // Runs checkDeviceState once with InstallPollingCallback: true posts INSTALL_SUCCESSFUL,
        // and false or failure posts ERROR with "EXCEEDED_TIMEOUT".
        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {
            selectedDevice.controller.checkDeviceState(new InstallPollingCallback(this));
        }
    }

    public final void notifyInstallComplete() {
        // Reports success with the primary device to the response callback, if one is set. It is
        // called from the handler's INSTALL_SUCCESSFUL case.
        ResponseCallbacks.ResponseCallback responseCallback = getController();
        if (responseCallback != null) {
            responseCallback.onResponse(true, getPrimaryController());
        }
    }

    public final void refreshAppPage() {
        // Result handling is in RefreshPageCallback. Only a failure reaches the user, as a fixed
        // message through onFailure2.
        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {
            Logger.v(TAG12, "Refreshing on screen app page...");
            selectedDevice.controller.checkSessionActive(new RefreshPageCallback(this));
        }
    }

    public final void reconfirmAppInstall() {
        // Runs checkConnectionReady and ignores the result either way, so this neither advances
        // nor fails the flow.
        Device selectedDevice = getPrimaryController();
        if (selectedDevice != null && selectedDevice.controller != null) {
            Logger.v(TAG12, "Reconfirming screen app install ...");
            selectedDevice.controller.checkConnectionReady(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    Logger.v(TAG12, "Reconfirm screen app install success");
                    // Nothing to do
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(TAG12, "Reconfirm screen app install failure");
                    // Nothing to do
                }
            });
        }
    }

    public final void stopInstall(String error) {
        Logger.w(TAG12, "App install stopped due to error");
        // Passes the error code to the response callback's onError, if a callback is set. The
        // handler calls it only after the failure metric is logged.
        ResponseCallbacks.ResponseCallback responseCallback = getController();
        if (responseCallback != null) {
            responseCallback.onError(error);
        }
    }
    /**
     * Single entry point for step changes. It runs on the looper of the thread that built it
     * (onCreate, so the main thread), which is what lets its cases touch views. The fragment is
     * held weakly, so a queued message does not keep a destroyed fragment alive.
     */
    public static class InstallEventHandler extends Handler {
        public WeakReference<AppInstallFragment2> fragment;

        public InstallEventHandler(AppInstallFragment2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // fromStep throws for a what outside 0 to 5. The post methods and failInstall only
            // send those six values.
            InstallEvent event = InstallEvent.fromStep(msg.what);
            Logger.i(
                    TAG12, "Handling event: " + event.toString());

            // Events are dropped while there is no fragment, activity or primary device, and
            // currentEvent is left unchanged, so the same step can be accepted later.
            if (getFragment() == null || getFragment().getActivity() == null || getFragment().getPrimaryController() == null) {
                Logger.i(TAG12, "Ignoring event because view detached:");
                return;
            }

            // isBefore includes equality, so an event equal to the current one is dropped as well.
            // For example, with currentEvent at WAITING (3), a late WAITING (3) or CONFIRMING (2)
            // is ignored, while INSTALL_SUCCESSFUL (4) or ERROR (5) proceeds.
            if (event.isBefore(getFragment().currentEvent)) {
                Logger.i(TAG12, "Ignoring unnecessary event message: " + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // Kept so the ERROR case can attribute the failure metric to the step that was active
            // when it failed.
            InstallEvent previousEvent = getFragment().currentEvent;
            getFragment().currentEvent = event;

            switch (event) {
                // The launching screen is shown before the session check is started, so it is
                // visible while the controller works.
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchAppStore();
                    getFragment().launchAppStore();

                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            METRICS_SESSION.getElapsedSinceLast(),
                            METRICS_SESSION.getElapsedSinceStart());
                    METRICS_SESSION.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // No view is shown here. confirmAppInstall chooses the keypad or confirmation
                    // view itself, depending on the device type and connection state.
                    getFragment().confirmAppInstall();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitForInstall();

                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            METRICS_SESSION.getElapsedSinceLast(),
                            METRICS_SESSION.getElapsedSinceStart());
                    METRICS_SESSION.mark();
                    break;
                // The success view is shown first, and then the controller is told, so the view is
                // in place before any reaction to onResponse.
                case INSTALL_SUCCESSFUL:
                    getFragment().showInstallSuccessful();
                    getFragment().notifyInstallComplete();

                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_COMPLETED,
                            METRICS_SESSION.getElapsedSinceLast(),
                            METRICS_SESSION.getElapsedSinceStart());
                    METRICS_SESSION.mark();
                    break;
                case ERROR:
                    Device failedDevice = getFragment().getPrimaryController();
                    // If the primary device is null, the label is empty, and the placeholder is
                    // replaced with an empty string.
                    String deviceName = (failedDevice != null) ? failedDevice.getDeviceType().getLabel() : "";

                    // Replace the device type placeholder in the error text
                    SettingsFacade settings = SettingsFacade.getInstance();
                    UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
                    HashMap<String, String> replacementMap = new HashMap<>();
                    replacementMap.put("<screen_device_type>", deviceName);
                    // The displayed error text comes from settings with every
                    // "<screen_device_type>" placeholder replaced by the device label. The error
                    // code in the message is not part of what the user sees.
                    String errorMsg = enricher.replaceMapped(settings.getErrorText(), replacementMap);

                    getFragment().onFailure2(errorMsg);

                    String error = msg.getData().getString(ERROR_MSG_KEY);
                    // The failure is logged with the metrics event of the step it failed from,
                    // plus timings and an error built from the code.
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_FAILURE, previousEvent.getMetricsEvent(),
                            METRICS_SESSION.getElapsedSinceLast(),
                            METRICS_SESSION.getElapsedSinceStart(),
                            BelsarioError.newError(error, "Error installing app"));

                    getFragment().stopInstall(error);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        /**
         * Returns null once the fragment has been collected, so every call site in handleMessage
         * relies on the guard above.
         */
        public final AppInstallFragment2 getFragment() {
            return fragment.get();
        }

    }

    /**
     * Result of launchAppStore. On success, it waits 2000 ms before posting CONFIRMING, and a
     * false result or failure posts ERROR with "COMMAND_FAILED". Nothing happens if the fragment
     * is gone.
     */
    public static class LaunchAppStoreCallback extends FragmentCommandCallback {

        public LaunchAppStoreCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean success) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                if (success) {
                    Logger.v(TAG12, "Launch app store onSuccess");
                    fragment.postInstallEventDelayed(
                            InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG12, "Launch app store onSuccess = false");
                    fragment.failInstall("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                Logger.w(TAG12, "Launch app store onFailure");
                fragment.failInstall("COMMAND_FAILED");
            }
        }
    }

    /**
     * Result of confirmInstallCommand. Success posts WAITING immediately, and a false result or
     * failure goes to failInstall with "COMMAND_FAILED".
     */
    public static class ConfirmInstallCallback extends FragmentCommandCallback {

        public ConfirmInstallCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                if (success) {
                    fragment.postInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG12, "mAppConfirmInstallCallback onFailure");
                    fragment.failInstall("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                Logger.w(TAG12, "mAppConfirmInstallCallback onFailure");
                fragment.failInstall("COMMAND_FAILED");
            }
        }
    }

    /**
     * Result of the single checkDeviceState call in pollInstallStatus. Success posts
     * INSTALL_SUCCESSFUL, and a false result or failure both report "EXCEEDED_TIMEOUT".
     */
    public static class InstallPollingCallback extends FragmentCommandCallback {

        public InstallPollingCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                if (success) {
                    Logger.v(TAG12, "App install polling success!");
                    fragment.postInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG12, "mAppInstallPollingCallback onFailure");
                    fragment.failInstall("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                Logger.w(TAG12, "mAppInstallPollingCallback onFailure");
                fragment.failInstall("EXCEEDED_TIMEOUT");
            }
        }
    }

    /**
     * Result of refreshAppPage. Success only logs. Failure shows a fixed message through
     * onFailure2 without posting ERROR, so the flow stays on its current step.
     */
    public static class RefreshPageCallback extends FragmentCommandCallback {

        public RefreshPageCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            Logger.v(TAG12, "Refreshed on screen app page!");
            // Nothing to do here
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = super.fragment.get();
            if (fragment != null) {
                Logger.v(TAG12, "Failed to refresh on screen app page!");

                String replaceString = "Please try again later";
                // The text shown is "Failed to refresh app page. Please try again later".
                String errorMsg = "Failed to refresh app page. " + replaceString;

                fragment.onFailure2(errorMsg);
            }
        }
    }

    /**
     * Base for the command callbacks. It stores the fragment in a WeakReference so a command still
     * in flight does not keep the fragment alive. Its own onSuccess and onFailure do nothing, so
     * subclasses override the ones they need.
     */
    public static class FragmentCommandCallback implements ICommandCallback<Boolean> {

        public final WeakReference<AppInstallFragment2> fragment;

        public FragmentCommandCallback(AppInstallFragment2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean aBoolean) {
        }

        @Override
        public void onFailure(BelsarioError error) {
        }
    }

    /**
     * Builds each step's view. It reads the fragment through a weak reference and returns null
     * from every create method once the fragment is gone.
     */
    public static class InstallViewFactory {
        public WeakReference<AppInstallFragment2> fragment;
        public LayoutInflater inflater;
        /**
         * Cached display values. The label and app name are refetched while they are empty, and
         * the icons while they are null, so one successful lookup is reused for later views.
         */
        public String deviceTypeLabel = "";
        public String appName = "";
        public Drawable appIcon = null;
        public Drawable attrIcon = null;

        /**
         * The view most recently returned by createViewFor, or null if that builder found no
         * fragment.
         */
        public View lastView;

        public InstallViewFactory(Context context, AppInstallFragment2 fragment) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * Dispatches on the view name and remembers the result in lastView. Unknown names throw
         * NoSuchElementException instead of returning null.
         */
        @Nullable
        public View createViewFor(@AppInstallViewDef String view) {
            switch (view) {
                case VIEW_REQUEST_PERMISSION:
                    lastView = createInstallPromptView();
                    break;
                case VIEW_LAUNCH_APP_STORE:
                    lastView = createLaunchingStoreView();
                    break;
                case VIEW_CONFIRM_INSTALL:
                    lastView = createConfirmingView();
                    break;
                case VIEW_CONFIRM_WITH_REMOTE:
                    lastView = createDigitalRemoteView();
                    break;
                case VIEW_WAIT_FOR_INSTALL:
                    lastView = createWaitingView();
                    break;
                case VIEW_INSTALL_SUCCESSFUL:
                    lastView = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return lastView;
        }

        @Nullable
        public final View createInstallPromptView() {
            AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }

            // Inflated with attachToRoot false because showInstallView adds the result to the
            // container itself.
            View rootView = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.container, false);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            // Each builder maps "<screen_device_type>" to the cached device label and runs the
            // settings text through the enricher before setting it.
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));
            headerTextView.setText(enricher.replaceMapped(
                    settings.getTermsText(), replacementMap));

           StyleableBelsarioTVBundle promptTelevisionViewBundle =  rootView.findViewById(R.id.vzb_appInstall_televisionView);
           promptTelevisionViewBundle.setTelevisionIcon(getAppIcon(fragment));
           promptTelevisionViewBundle.setPhoneIcon(getAttrIcon(fragment));
           TextView footerTextView = rootView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
           footerTextView.setText(enricher.replaceMapped(settings.getLogoUrl(), replacementMap));
            Button installButton = rootView.findViewById(R.id.vzb_appInstallPrompt_installButton);
            installButton.setText(settings.getThemeName());
            // The click goes to requestLaunchAppStore, which starts the flow by posting
            // LAUNCHING_APP_STORE.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.requestLaunchAppStore();
                }
            });
            return rootView;
        }

        /**
         * Shown while the app store is opening. It sets the header text and the television icon.
         */
        @Nullable
        public final View createLaunchingStoreView() {
            AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }
            final View rootView = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.container, false);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));
            headerTextView.setText(enricher.replaceMapped(settings.getColorHex(), replacementMap));

            StyleableBelsarioTelevisionView launchingTelevisionView = rootView.findViewById(R.id.vzb_appInstall_televisionView);
            launchingTelevisionView.setTelevisionIcon(getAppIcon(fragment));
            return rootView;
        }

        /**
         * Confirmation screen for device types other than ROKU, with a refresh button that calls
         * onRefreshClicked.
         */
        @Nullable
        public final View createConfirmingView() {
            final AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }

            View rootView = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.container, false);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));
            headerTextView.setText(enricher.replaceMapped(settings.getFontName(), replacementMap));

            Device dev = fragment.getPrimaryController();
            if (dev != null) {
                // Only the group for FIRETV or the two SAMSUNGTV types is made visible. Other
                // types leave both groups as the layout defines them.
                switch (dev.getDeviceType()) {
                    case FIRETV:
                        rootView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_SMART:
                    case SAMSUNGTV_TIZEN:
                        rootView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            Button todo = rootView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            todo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onRefreshClicked();
                }
            });
            return rootView;
        }

        /**
         * Keypad screen for ROKU confirmation. It shares the fragment's keycodeSender so key
         * presses go to the selected device.
         */
        @Nullable
        public final View createDigitalRemoteView() {
            final AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }
            View rootView = inflater.inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable, fragment.container, false);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));
            headerTextView.setText(enricher.replaceMapped(settings.getAnimationName(), replacementMap));

            KeypadRemoteView remote = rootView.findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);
            // keycodeSender comes from onCreate, so it is set whenever this runs after the
            // fragment was created.
            remote.setKeycodeSender(fragment.keycodeSender);

            return rootView;
        }

        /**
         * Waiting screen with three layouts chosen by device type: keypad only for ROKU, a retry
         * footer for LG_WEBOS, and otherwise the television with the group for that type.
         */
        @Nullable
        public final View createWaitingView() {
            final AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }
            View rootView = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.container, false);

            KeypadRemoteView remote = rootView.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
            View remoteContainer = rootView.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);

            StyleableBelsarioTelevisionView tv = rootView.findViewById(R.id.vzb_appInstall_televisionView);
            View fireGroup = rootView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
            View samsungGroup = rootView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
            View footer = rootView.findViewById(R.id.vzb_appInstallWaiting_footer);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));

            String text = enricher.replaceMapped(settings.getUnitId(), replacementMap);
            headerTextView.setText(text);

            Device dev = fragment.getPrimaryController();
            // For ROKU the television, device groups and footer are hidden and only the keypad
            // container is shown.
            if (dev != null && ScreenType2.ROKU == dev.getDeviceType()) {
                tv.setVisibility(View.GONE);
                fireGroup.setVisibility(View.GONE);
                samsungGroup.setVisibility(View.GONE);

                remote.setKeycodeSender(fragment.keycodeSender);
                remoteContainer.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);

                return rootView;
            } else if (dev != null && ScreenType2.LG_WEBOS == dev.getDeviceType()) {
                tv.setVisibility(View.VISIBLE);
                tv.setTelevisionIcon(getAppIcon(fragment));

                fireGroup.setVisibility(View.GONE);
                samsungGroup.setVisibility(View.GONE);

                TextView notStarted = rootView.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                text = enricher.replaceMapped(settings.getPlacementId(), replacementMap);
                notStarted.setText(text);

                Button button = rootView.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                text = enricher.replaceMapped(settings.getTrackingId(), replacementMap);
                button.setText(text);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onRetryClicked();
                    }
                });

                footer.setVisibility(View.VISIBLE);

                return rootView;
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setTelevisionIcon(getAppIcon(fragment));
                if (dev != null) {
                    switch (dev.getDeviceType()) {
                        case FIRETV:
                            fireGroup.setVisibility(View.VISIBLE);
                            break;
                        case SAMSUNGTV_SMART:
                        case SAMSUNGTV_TIZEN:
                            samsungGroup.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }

                footer.setVisibility(View.GONE);
            }

            return rootView;
        }

        /**
         * Final screen after INSTALL_SUCCESSFUL, with the header text and the television icon.
         */
        @Nullable
        public final View createSuccessView() {
            AppInstallFragment2 fragment = this.fragment.get();
            if (fragment == null) {
                return null;
            }
            View rootView = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.container, false);

            SettingsFacade settings = SettingsFacade.getInstance();
            TextView headerTextView = rootView.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> replacementMap = new HashMap<>();
            replacementMap.put("<screen_device_type>", getDeviceTypeLabel(fragment));
            headerTextView.setText(enricher.replaceMapped(
                    settings.getRegionCode(), replacementMap));

            StyleableBelsarioTelevisionView successTv = rootView.findViewById(R.id.vzb_appInstall_televisionView);
            successTv.setTelevisionIcon(getAppIcon(fragment));
            return rootView;
        }

        /**
         * Looks up the app name in the screen device config by the device type's key and caches
         * it. Any exception is logged and yields an empty name, which is fetched again on the next
         * call.
         */
        public final String getAppName(AppInstallFragment2 fragment) {
            Device dev = fragment.getPrimaryController();
            if (TextUtils.isEmpty(appName) && dev != null){
                try {
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(dev.getDeviceType().key).mAppName;
                } catch (Exception e) {
                    Logger.e(TAG12, "Exception while fetching app name from config", e);
                    appName = "";
                }
            }
            return appName;
        }

        public final String getDeviceTypeLabel(AppInstallFragment2 fragment) {
            Device dev = fragment.getPrimaryController();
            // The label stays empty until a primary device exists, so an early call returns an
            // empty label and a later call can fill it.
            if(TextUtils.isEmpty(deviceTypeLabel) && dev != null) {
                deviceTypeLabel = dev.getDeviceType().getLabel();
            }
            return deviceTypeLabel;
        }

        public final Drawable getAppIcon(AppInstallFragment2 fragment) {
            // The icon is cached only once it is resolved with a live activity. Without one, this
            // returns null and tries again next time.
            if(appIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                if(activity != null) {

                    String appName = getAppName(fragment);

                    // A name equal to "Belsario" in any letter case uses the bundled drawable. Any
                    // other name, including an empty one, uses the theme attribute.
                    if(!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                        appIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        appIcon = DeviceTypeUtils.getDrawableFromAttr(activity, R.attr.vzb_appIcon);
                    }
                }
            }
            return appIcon;
        }

        /**
         * Resolved from the vzb_appIcon theme attribute on first use and cached after that.
         */
        public final Drawable getAttrIcon(AppInstallFragment2 fragment) {
            if(attrIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                attrIcon = DeviceTypeUtils.getDrawableFromAttr(activity, R.attr.vzb_appIcon);
            }
            return attrIcon;
        }
    }

    /**
     * Stores the step and metrics event corresponding to each event in the install process
     */
    public enum InstallEvent {
        /**
         * Steps run from 0 to 5 in flow order. isBefore compares these numbers, so reordering or
         * renumbering them changes which events the handler drops.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        public int step;
        public MetricsEvent metricsEvent;
        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        /**
         * Linear search over the six values. It throws NoSuchElementException for a step with no
         * event, for example a saved or controller code outside 0 to 5.
         */
        public static InstallEvent fromStep(int step) {
            for(InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        public int getStep() {
            return step;
        }
        public MetricsEvent getMetricsEvent()  {
            return metricsEvent;
        }

        /**
         * True when this step is less than or equal to the other's, for example
         * WAITING.isBefore(WAITING) is true.
         */
        public boolean isBefore(InstallEvent other) {
            return this.getStep() <= other.getStep();
        }

        @Override
        public String toString() {
            // Produces text such as "InstallEvent: ERROR, step: 5", which the log lines use.
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so the handler,
     * keycodeSender and timer set here survive them. The timer is reset and then marked so that
     * both elapsed readings start from creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);

        eventHandler = new InstallEventHandler(this);

        // Needs the primary controller at creation time, because the keypad views reuse this
        // sender instead of building their own.
        keycodeSender = ScreenHandlerFactory.createHandler(getPrimaryController());

        METRICS_SESSION = new ElapsedTimer();
        METRICS_SESSION.reset();
        METRICS_SESSION.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The factory is built with the activity as its Context for the layout inflater service,
        // after container is found, because the builders inflate into container.
        View layout = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);

        this.container = layout.findViewById(R.id.vzb_appInstall_rootView);

        viewFactory = new InstallViewFactory(getActivity(), this);

        return layout;
    }


    /**
     * Restores currentEvent from saved state, or starts at PROMPT. It then chooses the screen from
     * the controller's code when a controller exists, so the shown step can differ from the
     * restored currentEvent.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int step = InstallEvent.PROMPT_APP_INSTALL.getStep();
        if(savedInstanceState != null){
            step = savedInstanceState.getInt(STEP_KEY, InstallEvent.PROMPT_APP_INSTALL.getStep());
        }

        // currentEvent is set before any event is posted, so the handler's forward-only check
        // compares against the restored step.
        this.currentEvent = InstallEvent.fromStep(step);

        if(getController() != null){
            step = getController().getCode();
        }

        // If there is no controller, the restored step decides the screen; either way fromStep
        // throws for a value outside 0 to 5.
        InstallEvent event = InstallEvent.fromStep(step);

        switch (event){
            case PROMPT_APP_INSTALL:
                showRequestPermission();
                MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
                break;
            case LAUNCHING_APP_STORE:
                // This step goes through the handler so the session check and metrics run; the
                // other cases only show a view.
                postInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmInstall();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitForInstall();
                break;
            case INSTALL_SUCCESSFUL:
                showInstallSuccessful();
                break;
            case ERROR:
                registerFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A destroy while currentEvent is at step 3 or lower (PROMPT through WAITING) is logged as a
     * cancellation with "DISMISS_BUTTON". INSTALL_SUCCESSFUL (4) and ERROR (5) are not logged that
     * way.
     */
    @Override
    public void onDestroy() {
        if (currentEvent.isBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG12,
                    "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(),
                    METRICS_SESSION.getElapsedSinceLast(),
                    METRICS_SESSION.getElapsedSinceStart(),
                    "DISMISS_BUTTON");

            METRICS_SESSION.mark();
        }

        // Pending messages are removed before the superclass teardown so no delayed step reaches
        // handleMessage after destroy.
        clearPendingEvents();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Only the step number is saved. onViewCreated turns it back into an event with fromStep.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP_KEY, currentEvent.getStep());
    }
}
