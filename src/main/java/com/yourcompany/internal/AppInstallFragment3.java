/*
 * Drives an app-install flow that shows one step view at a time inside a container. The steps run
 * from prompt to launching the store, confirming, waiting and success, with error as a separate
 * outcome. Button clicks and remote-command callbacks post InstallEvent step codes to a Handler.
 * The Handler moves currentEvent only forward, swaps the view through showStep, fires the next
 * remote command and logs a metrics event timed by the static elapsedTimer. The current step is
 * saved in onSaveInstanceState and shown again in onViewCreated. onDestroy drops queued events and
 * logs a cancellation when the flow had not reached success or error.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fragment handling the app install flow
 */
public class AppInstallFragment3 extends BaseFragment<ResponseCallbacks.ResponseCallback>
        implements ResponseCallbacks.ResponseCallbackHolder {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "s1";

    /**
     * Bundle key for the error text carried by an ERROR message; sendErrorEvent writes it and
     * handleMessage reads it.
     */
    public static final String ERROR_MSG_KEY = "ERROR_MSG";

    @Retention(RetentionPolicy.SOURCE)
    public @interface InstallStepDef {
    }

    /**
     * Bundle key under which onSaveInstanceState stores the current step code and onViewCreated
     * reads it back.
     */
    public static final String STEP_KEY = "current_step";

    // Different app steps
    public static final int STEP_PROMPT = 0;
    /**
     * These codes serve as Handler message what values and as InstallEvent step codes, and
     * isNotAfter compares them numerically. ERROR's code 5 therefore ranks after every one of
     * them.
     */
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

    /**
     * 30 × 1000 = 30,000 ms: the delay after which the confirming step posts
     * WAITING_FOR_APP_INSTALL by itself when the device connection was not ready.
     */
    public static final int INSTALL_TIMEOUT_MS = 1000 * 30;
    /**
     * Static and shared with the handler's metrics calls. onCreate replaces and restarts it, and
     * each logged step calls mark(), so getElapsedSinceLast measures the time since the previous
     * logged step.
     */
    public static ElapsedTimer elapsedTimer;

    /**
     * Set in onCreateView. showStep clears it and adds the new step view, and every step layout is
     * inflated against it as parent without being attached.
     */
    public ViewGroup stepContainer;
    public View currentStepView;
    /**
     * Starts at the prompt and is reset from the saved step in onViewCreated. handleMessage only
     * ever moves it to a later step, and onSaveInstanceState and onDestroy both read it.
     */
    public InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    public AppInstallViews installViews;
    /**
     * Created in onCreate on the Looper of that thread, so every step transition posted to it runs
     * there, in posting order.
     */
    public InstallEventHandler eventHandler;

    public AppInstallFragment3() {
    }

    /**
     * Builds a fresh view for each step and caches the app name, device name and icons that
     * several step views share. An instance is created in each onCreateView, so the caches start
     * empty for every new view hierarchy.
     */
    public class AppInstallViews {
        public LayoutInflater inflater;
        public View currentView;
        public String cachedAppName = null, cachedDeviceName;
        public Drawable televisionIcon= null, phoneIcon = null;

        public AppInstallViews(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a new view on every call and also stores it in currentView. Codes 0–4 each map
         * to one builder; any other code, such as ERROR's 5, throws NoSuchElementException.
         */
        @NonNull
        public View getViewForStep(int step) {
            switch (step) {
                case STEP_PROMPT:
                    currentView = createPromptView();
                    break;
                case STEP_LAUNCHING:
                    currentView = createLaunchingView();
                    break;
                case STEP_CONFIRMING:
                    currentView = createConfirmingView();
                    break;
                case STEP_WAITING:
                    currentView = createWaitingView();
                    break;
                case STEP_SUCCESS:
                    currentView = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return currentView;
        }

        /**
         * Header gets the device name and footer gets the app name then the device name. Both
         * icons are set, and the install button calls launchAppStore, which posts
         * LAUNCHING_APP_STORE rather than changing the view itself.
         */
        @NonNull
        public final View createPromptView() {
            View root = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install,
                    stepContainer, false);
            TextView header = root.findViewById(R.id.vzb_appInstall_headerTextView);
            header.setText(String.format(getString(R.string.vzb_install_app_prompt_header),
                    getDeviceName()));

            BelsarioTVBundle tvView = root.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getTelevisionIcon());
            tvView.setPhoneIcon(getPhoneIcon());

            TextView footer = root.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            footer.setText(String.format(getString(R.string.vzb_install_app_prompt_footer),
                    getAppName(), getDeviceName()));

            Button installButton = root.findViewById(R.id.vzb_appInstallPrompt_installButton);
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAppStore();
                }
            });
            return root;
        }

        /**
         * Shows only the device name and the television icon; the handler issues the store-launch
         * command right after this view is shown.
         */
        @NonNull
        public final View createLaunchingView() {
            View root = inflater.inflate(R.layout.vzb_layout_app_install_launching_store,
                    stepContainer, false);

            TextView headerText = root.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_launching),
                    getDeviceName()));

            BelsarioTelevisionView televisionView = root.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTelevisionIcon());
            return root;
        }

        /**
         * Reveals one instruction group matching the primary device's type; other device types
         * leave both groups as the layout defines them. The refresh button reaches refreshAppPage
         * through refreshAppPageEvent.
         */
        @NonNull
        public final View createConfirmingView() {
            View root = inflater.inflate(R.layout.vzb_layout_app_install_confirming, stepContainer, false);
            TextView header = root.findViewById(R.id.vzb_appInstall_headerTextView);
            header.setText(String.format(getString(R.string.vzb_install_app_confirm_install),
                    getDeviceName(), getAppName()));

            // Calls getDeviceType() on the primary device directly, so this view needs a primary
            // device to be selected.
            switch (getAppCommandsForStep(AppInstallFragment3.this).getDeviceType()) {
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    root.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                case FIRETV:
                    root.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
            }

            Button refreshButton = root.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshAppPageEvent();
                }
            });
            return root;
        }

        /**
         * Same device-type switch as the confirming view, applied to the waiting layout's own
         * groups, plus the television icon.
         */
        @NonNull
        public final View createWaitingView() {
            View root = inflater.inflate(R.layout.vzb_layout_app_install_waiting,
                    stepContainer, false);
            TextView headerText = root.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_waiting),
                    getDeviceName()));

            BelsarioTelevisionView televisionView = root.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTelevisionIcon());

            switch (getWaitingCommands(AppInstallFragment3.this).getDeviceType()) {
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    root.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                case FIRETV:
                    root.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
            }
            return root;
        }

        /**
         * Unlike the confirming header, this one's format arguments come in app-then-device order.
         */
        @NonNull
        public final View createSuccessView() {
            View root = inflater.inflate(R.layout.vzb_layout_app_install_success,
                    stepContainer, false);
            TextView headerText = root.findViewById(R.id.vzb_appInstall_headerTextView);

            headerText.setText(String.format(getString(R.string.vzb_install_app_successful),
                    getAppName(), getDeviceName()));

            BelsarioTelevisionView televisionView = root.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTelevisionIcon());

            return root;
        }

        /**
         * Looks up the app name in the screen-device config, keyed by the primary device type's
         * key. An exception is logged and leaves an empty string. Because a null or empty cache
         * triggers the lookup again, a failed lookup is retried on the next call.
         */
        public final String getAppName() {
            if (cachedAppName == null || cachedAppName.isEmpty()) {
                try {
                    cachedAppName = ConfigManager.getInstance()
                            .getScreenDeviceConfig(getErrorCommands(AppInstallFragment3.this)
                                    .getDeviceType().key).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    cachedAppName = "";
                }
            }
            return cachedAppName;
        }

        /**
         * Caches the primary device type's label, and a null or empty label is fetched again on
         * the next call. Unlike getAppName, any exception here propagates to the caller.
         */
        public final String getDeviceName() {
            if (cachedDeviceName == null || cachedDeviceName.isEmpty()) {
                cachedDeviceName = getSuccessCommands(AppInstallFragment3.this).getDeviceType().getLabel();
            }
            return cachedDeviceName;
        }

        public final Drawable getTelevisionIcon() {
            // Resolved once per AppInstallViews, so later app-name changes do not change an icon
            // that is already cached.
            if (televisionIcon == null) {
                // A name equal to "Belsario" in any letter case gets the bundled icon. Every other
                // name, including an empty one, uses the theme's vzb_appIcon attribute.
                if (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) {
                    televisionIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
                } else {
                    televisionIcon = DeviceTypeUtils.getThemeDrawable(getActivity(), R.attr.vzb_appIcon);
                }
            }
            return televisionIcon;
        }

        public final Drawable getPhoneIcon() {
            // The phone icon always comes from the same theme attribute as the non-"Belsario"
            // television icon.
            if (phoneIcon == null) {
                phoneIcon = DeviceTypeUtils.getThemeDrawable(getActivity(), R.attr.vzb_appIcon);
            }
            return phoneIcon;
        }
    }

    /**
     * Creates the handler and a new shared timer, and keeps the fragment instance across
     * configuration changes. It logs the card-shown event with zero times, then reset() and mark()
     * start timing so later step metrics measure from this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new InstallEventHandler(this);
        elapsedTimer = new ElapsedTimer();

        setRetainInstance(true);
        MetricsLogger.log(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
        elapsedTimer.reset();
        elapsedTimer.mark();
    }

    /**
     * Only inflates and records the container; the first step view is added later, in
     * onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);
        stepContainer = root.findViewById(R.id.vzb_appInstall_rootView);
        installViews = new AppInstallViews(getActivity());
        return root;
    }

    /**
     * Restores the saved step, defaulting to the prompt, and shows its view directly instead of
     * posting an event. A restore therefore fires no metrics and no remote command.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int currentStep = STEP_PROMPT;
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt(STEP_KEY, STEP_PROMPT);
        }
        // fromStepCode throws NoSuchElementException if the saved code matches no InstallEvent.
        currentEvent = InstallEvent.fromStepCode(currentStep);
        switch (currentEvent) {
            case PROMPT_APP_INSTALL:
                showPromptStep();
                break;
            case LAUNCHING_APP_STORE:
                showLaunchingStep();
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmingStep();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingStep();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessStep();
                break;
            case ERROR:
                // A restored ERROR step shows no step view and only calls registerFragment.
                this.registerFragment();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes queued step messages first, so no delayed event is delivered afterwards. A
     * cancellation is then logged only for prompt through waiting (codes 0–3); success (4) and
     * error (5) are after WAITING_FOR_APP_INSTALL and log nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingEvents();
        if (currentEvent.isNotAfter(InstallEvent.WAITING_FOR_APP_INSTALL)) {

            Logger.v(TAG, "Clearing selected device, current state = "
                    + currentEvent.toString());
            MetricsLogger.log(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(),
                    elapsedTimer.getElapsedSinceLast(),
                    elapsedTimer.getElapsedSinceStart(),
                    "DISMISS_BUTTON");
            elapsedTimer.mark();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores only the step code; onViewCreated maps it back through InstallEvent.fromStepCode.
        outState.putInt(STEP_KEY, currentEvent.getStepCode());
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages alone do not keep it
     * reachable. Every step transition and its metrics run in handleMessage.
     */
    public static class InstallEventHandler extends Handler {
        public WeakReference<AppInstallFragment3> fragmentRef;

        public InstallEventHandler(AppInstallFragment3 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public final AppInstallFragment3 getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message eventMessage) {
            // The senders in this class set what to a step code; a code with no matching
            // InstallEvent throws here before any other check runs.
            final InstallEvent event = InstallEvent.fromStepCode(eventMessage.what);
            Logger.i(TAG, "Handling event: " + event.toString());

            // Drops the event when the fragment has been collected, has no activity, or has no
            // primary device.
            if (getFragment() == null || getFragment().getActivity() == null ||
                    getAppCommands(getFragment()) == null) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            }

            // Enforces forward-only progress by ignoring any event whose code is at or below the
            // current one. For example, a second LAUNCHING (1) after the first has been handled is
            // dropped. PROMPT (0) can never pass, and once ERROR (5) is reached, every later event
            // is dropped.
            if (event.isNotAfter(getFragment().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: " + event.toString()
                        + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }
            // Kept so the failure metric can report the step in which the error happened.
            final InstallEvent previousEvent = getFragment().currentEvent;
            getFragment().currentEvent = event;

            switch (event) {
                // The view is shown before the command runs; the command's callback later posts
                // CONFIRMING after 2 s, or posts ERROR.
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchingStep();
                    getFragment().launchAppStoreCommand();
                    MetricsLogger.log(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                        elapsedTimer.getElapsedSinceLast(),
                        elapsedTimer.getElapsedSinceStart());
                    elapsedTimer.mark();
                    
                    break;
                case CONFIRMING_APP_INSTALL:
                    // handleConfirmingStep decides whether the confirming view is shown at all and
                    // starts the install check.
                    getFragment().handleConfirmingStep();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingStep();
                    MetricsLogger.log(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            elapsedTimer.getElapsedSinceLast(),
                            elapsedTimer.getElapsedSinceStart());
                    elapsedTimer.mark();
                    break;
                case INSTALL_SUCCESSFUL:
                    // Shows success first, then reports the primary device to the response
                    // callback.
                    getFragment().showSuccessStep();
                    getFragment().onInstallSuccess();
                    MetricsLogger.log(MetricsEvent.APP_INSTALL_COMPLETED,
                            elapsedTimer.getElapsedSinceLast(),
                            elapsedTimer.getElapsedSinceStart());
                    elapsedTimer.mark();
                    break;
                case ERROR:
                    // The bundle's error text goes to onInstallError and to the failure metric,
                    // while onFailure2 receives a fixed message.
                    String errorMsg = eventMessage.getData().getString(ERROR_MSG_KEY);
                    getFragment().onFailure2("Error install app, try again.");
                    getFragment().onInstallError(errorMsg);
                    MetricsLogger.log(MetricsEvent.APP_INSTALL_FAILURE,
                            previousEvent.getMetricsEvent(),
                            elapsedTimer.getElapsedSinceLast(),
                            elapsedTimer.getElapsedSinceStart(),
                            BelsarioError.newError(errorMsg, "Error installing app"));
                    break;
                default:
                    super.handleMessage(eventMessage);
            }
        }
    }

    /**
     * With a ready controller connection, the confirming view is skipped and confirmInstallCommand
     * is called, which posts WAITING at once. Otherwise the confirming view is shown and logged,
     * and WAITING is scheduled after INSTALL_TIMEOUT_MS. In both cases a single install-state
     * check then runs, and its result posts SUCCESS or ERROR.
     */
    public final void handleConfirmingStep() {
        Device device = getPrimaryController();
        boolean connectedToAppStore = (device != null &&
                device.controller != null &&
                device.controller.isConnectionReady());
        if (connectedToAppStore) {
            confirmInstallCommand();
        } else {
            showConfirmingStep();
            MetricsLogger.log(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    elapsedTimer.getElapsedSinceLast(),
                    elapsedTimer.getElapsedSinceStart());
            elapsedTimer.mark();
            // Move on to waiting for the install after a timeout
            sendInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, INSTALL_TIMEOUT_MS);
        }
        // Poll for the app being installed
        pollInstallCommand();
    }

    /**
     * Posts the step code with no delay. While the fragment is detached, the event is only logged
     * and is not queued.
     */
    public final void sendInstallEvent(@NonNull InstallEvent event) {
        if (isDetached()) {
            // Can't handle events while the fragment is detached
            Logger.i(TAG, "skipping handleInstallEvent(): event = "+event.name());
        } else {
            Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
            eventHandler.sendEmptyMessage(event.getStepCode());
        }
    }

    /**
     * Sends a InstallEvent to the event handler after a delay
     *
     * @param event Message event to pass in event handler
     * @param delayMillis Number of milliseconds to wait before sending the event
     */
    public final void sendInstallEventDelayed(@NonNull InstallEvent event, int delayMillis) {
        // Delayed counterpart of sendInstallEvent; cancelPendingEvents removes the message if it
        // has not been delivered yet.
        if (isDetached()) {
            // Can't handle events while the fragment is detached
            Logger.i(TAG, "skipping handleInstallEvent(): event = "+event.name());
        } else {
            Logger.i(TAG, "handleInstallEvent(): event = " + event.toString()
                    + " delay: " + delayMillis);
            eventHandler.sendEmptyMessageDelayed(event.getStepCode(), delayMillis);
        }
    }

    /**
     * Sends an InstallEvent to the event handler with an error string
     * Event will always be ERROR
     *
     * @param errorMsg Error message to send to event handler
     */
    public final void sendErrorEvent(String errorMsg) {
        // Unlike the other senders, this builds the Message itself so that it can carry the error
        // text in a Bundle under ERROR_MSG_KEY, with what set to ERROR's code 5.
        if (isDetached()) {
            // Can't handle errors while this fragment is detached
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
        } else {
            Bundle data = new Bundle();
            data.putString(ERROR_MSG_KEY, errorMsg);
            Message errorMessage = new Message();
            errorMessage.what = InstallEvent.ERROR.getStepCode();
            errorMessage.setData(data);
            eventHandler.sendMessage(errorMessage);
        }
    }

    /**
     * Removes queued messages for every step code, including delayed ones and queued errors.
     */
    public final void cancelPendingEvents() {
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getStepCode());
        }
    }

    /**
     * Generic function for showing an app installation step
     *
     * @param code the step to show
     */
    public final void showStep(int code) {
        // Clears the container before adding, so only the new step view is shown. getViewForStep
        // inflates a new view on each call, so no view or listener from an earlier step carries
        // over.
        stepContainer.removeAllViews();
        currentStepView = installViews.getViewForStep(code);
        stepContainer.addView(currentStepView);
    }

    public final void showPromptStep() {
        this.showStep(STEP_PROMPT);
    }

    public final void showLaunchingStep() {
        this.showStep(STEP_LAUNCHING);
    }

    public final void showConfirmingStep() {
        this.showStep(STEP_CONFIRMING);
    }

    public final void showWaitingStep() {
        this.showStep(STEP_WAITING);
    }

    public final void showSuccessStep() {
        this.showStep(STEP_SUCCESS);
    }

    /**
     * Because this posts an event instead of switching views, the handler's forward-only check
     * applies, and install taps after the first has been handled are ignored.
     */
    public final void launchAppStore() {
        sendInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    public final void refreshAppPageEvent() {
        refreshAppPage();
    }

    /**
     * Start the commands to launch the app store
     * Success --> sendInstallEventDelayed(CONFIRMING_APP_INSTALL)
     * OnFailure -->  ERROR, error message
     */
    public final void launchAppStoreCommand() {
        // The session check serves as the launch command. A true result posts CONFIRMING after
        // 2000 ms, so the launching view stays up that long, and a false result or a failure both
        // post ERROR with COMMAND_FAILED.
        getPrimaryController().controller.checkSessionActive(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    sendInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    AppInstallFragment3.this.sendErrorEvent("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Launch app store onFailure");
                AppInstallFragment3.this.sendErrorEvent("COMMAND_FAILED");

            }
        });
    }

    /**
     * Start the commands to confirm app install
     * Success --> sendInstallEvent(WAITING_FOR_APP_INSTALL)
     * OnFailure -->  ERROR, error message
     */
    public final void confirmInstallCommand() {
        // Called only from handleConfirmingStep's ready branch. A true result posts WAITING at
        // once instead of after INSTALL_TIMEOUT_MS.
        getPrimaryController().controller.checkConnectionReady(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if(success) {
                    AppInstallFragment3.this.sendInstallEvent(
                            InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    sendErrorEvent("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                sendErrorEvent("COMMAND_FAILED");
            }
        });
    }

    /**
     * Checks if the app is successfully installed
     * Success --> sendInstallEvent(INSTALL_SUCCESSFUL)
     * OnFailure -->  ERROR, error message
     */
    public final void pollInstallCommand() {
        // A false result and a callback failure both become EXCEEDED_TIMEOUT, so the error text
        // does not tell them apart.
        getPrimaryController().controller.checkDeviceState(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if(success) {
                    Logger.v(TAG, "App install polling success!");
                    sendInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    sendErrorEvent("EXCEEDED_TIMEOUT");
                }
            }
            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                sendErrorEvent("EXCEEDED_TIMEOUT");
            }
        });
    }

    public final void onInstallSuccess() {
        // With no controller callback set, success is only shown on screen and is not reported
        // further.
        ResponseCallbacks.ResponseCallback callback = getController();
        if (callback != null) {
            callback.onResponse(true, getPrimaryController());
        }
    }

    public final void refreshAppPage() {
        Logger.v(TAG, "Refreshing on screen app page...");
        // Reuses the session check as the refresh command. Success only logs; failure passes a
        // fixed message to onFailure2 and leaves the current step unchanged.
        getPrimaryController().controller.checkSessionActive(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Logger.v(TAG, "Refreshed on screen app page!");
            }
            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Failed to refresh on screen app page!");
                onFailure2("Failed to refresh app page. Please try again later");
            }
        });
    }

    public final void onInstallError(final String errorMsg) {
        Logger.w(TAG, "App install stopped due to error");
        // Hands the raw error text to the controller callback, if one is set; by this point
        // handleMessage has already set the step to ERROR.
        ResponseCallbacks.ResponseCallback callback = getController();
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }

    /**
     * InstallEvent enum is a state machine describing the install process
     * The step codes are what is stored inside of a message ID
     * MetricsEvent is the analytics event belonging to the step
     */
    public enum InstallEvent {
        PROMPT_APP_INSTALL(STEP_PROMPT, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(STEP_LAUNCHING, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(STEP_CONFIRMING, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(STEP_WAITING, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(STEP_SUCCESS, MetricsEvent.APP_INSTALL_COMPLETED),
        /**
         * ERROR takes code 5, after every other step, so isNotAfter treats it as the final state.
         */
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        public int stepCode;
        public MetricsEvent metricsEvent;

        InstallEvent(int code, MetricsEvent event) {
            stepCode = code;
            metricsEvent = event;
        }

        /**
         * Linear search over the constants. A code with no constant throws NoSuchElementException
         * rather than returning null.
         */
        public static InstallEvent fromStepCode(int stepCode) {
            for (InstallEvent event : values()) {
                if (event.getStepCode() == stepCode) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + stepCode);
        }

        public int getStepCode() {
            return stepCode;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * True when this event's code is at most the given one. For example, WAITING
         * (3).isNotAfter(WAITING) is true and SUCCESS (4).isNotAfter(WAITING) is false.
         */
        public boolean isNotAfter(InstallEvent event) {
            return getStepCode() <= event.getStepCode();
        }

        @Override
        public String toString() {
            // Used in log lines, for example "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", name(), stepCode);
        }
    }

    /**
     * All five static helpers that follow return the same thing, the fragment's primary device;
     * they differ only in where they are called.
     */
    public static Device getAppCommands(AppInstallFragment3 f) {
        return f.getPrimaryController();
    }

    public static Device getAppCommandsForStep(AppInstallFragment3 f) {
        return f.getPrimaryController();
    }

    public static Device getWaitingCommands(AppInstallFragment3 f) {
        return f.getPrimaryController();
    }

    public static Device getErrorCommands(AppInstallFragment3 f) {
        return f.getPrimaryController();
    }

    public static Device getSuccessCommands(AppInstallFragment3 f) {
        return f.getPrimaryController();
    }
}
