/*
 * Drives a step-by-step flow for installing an app on a paired screen device, from a prompt card
 * through store launch, confirmation and waiting to success or error. Every step change is posted
 * as a Message to InstallEventHandler, whose `what` code is an InstallEvent step. The handler
 * accepts only events later than currentEvent, swaps the visible screen through
 * AppInstallViewFactory, and issues the next controller request. Controller replies arrive in the
 * BaseInstallCallback subclasses, which post the following event. The eventHandler field is set in
 * onCreate, so the event helpers must not run before it, and onDestroy removes any still-queued
 * messages.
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

import androidx.annotation.IntDef;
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
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * The fragment that shepherds users through the app install process.
 */
public class AppInstallFragment extends BaseFragment<ResponseCallbacks.ResponseCallback>
        implements ResponseCallbacks.ResponseCallbackHolder {

    /**
     * Log tag used by every Logger call in this file.
     */
    public static final String TAG11 = "jc";

    /**
     * Bundle key under which sendErrorEvent stores the error code and the handler's ERROR branch
     * reads it back.
     */
    public static final String ERROR_MSG_KEY = "ERROR_MSG";

    /**
     * Saved-state key: onSaveInstanceState writes currentEvent's step here, and onViewCreated
     * reads it back with PROMPT's step as the fallback.
     */
    public static final String CURRENT_STEP_KEY = "current_step";

    // Delay before moving from the confirming screen to the waiting screen.
    public static final int INSTALL_TIMEOUT_MS = 30000;

    // Fields
    public ViewGroup rootContainer;
    /**
     * Last view that showView added to rootContainer; it keeps its old value when the factory
     * returns null.
     */
    public View currentView;

    // Handler messages
    public enum InstallEvent {
        /**
         * Steps rise from 0 to 5 in flow order. They double as Message.what codes, and the handler
         * compares them so the flow only moves forward; each constant also carries the metrics
         * event for its stage.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        // When we invite the user to verify the install is done
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        /**
         * Must stay unique per constant, because fromStep and cancelPendingEvents look events up
         * by this number.
         */
        public int step;
        public MetricsEvent metricsEvent;

        private InstallEvent(int step, MetricsEvent event) {
            this.step = step;
            this.metricsEvent = event;
        }

        /**
         * Linear search over values(); an unmatched step such as 7 throws NoSuchElementException,
         * so saved or controller-supplied codes must lie between 0 and 5.
         */
        @NonNull
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        public int getStep() {
            return step;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * True when this step is less than or equal to the other's, meaning this event is not
         * later. For example, CONFIRMING(2).isAtLeast(WAITING(3)) is true and
         * WAITING.isAtLeast(CONFIRMING) is false; the handler drops an event when this returns
         * true.
         */
        public boolean isAtLeast(@NonNull InstallEvent otherEvent) {
            return getStep() <= otherEvent.getStep();
        }

        @Override
        public String toString() {
            // Name and step number as shown in the handler's log lines.
            return String.format("InstallEvent: %s, step: %d", this.name(), step);
        }
    }

    /**
     * Holds the fragment only weakly, so a controller that keeps the callback does not keep the
     * fragment reachable. Each subclass reads fragmentRef.get() and does nothing once it is null;
     * the base bodies are empty defaults.
     */
    public static class BaseInstallCallback implements ICommandCallback<Boolean> {
        public final WeakReference<AppInstallFragment> fragmentRef;

        public BaseInstallCallback(AppInstallFragment frag) {
            fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void onSuccess(Boolean status) {

        }

        @Override
        public void onFailure(BelsarioError error) {

        }
    }

    /**
     * Receives the reply to checkSessionActive issued by requestAppStoreLaunch.
     */
    public static class LaunchAppStoreCallback extends BaseInstallCallback {

        public LaunchAppStoreCallback(AppInstallFragment frag) {
            super(frag);
        }

        @Override
        public final void onSuccess(Boolean status) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                if (status) {
                    Logger.v(TAG11, "Launch app store onSuccess");
                    // Queued to run 2000 ms later rather than at once; if the state has already
                    // reached CONFIRMING or beyond by then, the handler drops it.
                    currentFragment.handleInstallEventDelayed(
                            InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG11, "Launch app store onSuccess = false");
                    // A false reply and onFailure both end the flow with the same COMMAND_FAILED
                    // error event.
                    currentFragment.sendErrorEvent("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                Logger.w(TAG11, "Launch app store onFailure");
                currentFragment.sendErrorEvent("COMMAND_FAILED");
            }
        }
    }

    /**
     * Receives the reply to checkConnectionReady sent by confirmInstall. True moves straight to
     * WAITING; false or a failure posts a COMMAND_FAILED error.
     */
    public static class ConfirmInstallCallback extends BaseInstallCallback {

        public ConfirmInstallCallback(AppInstallFragment frag) {
            super(frag);
        }

        @Override
        public void onSuccess(Boolean installed) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                if (installed) {
                    currentFragment.handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG11, "mAppConfirmInstallCallback onFailure");
                    currentFragment.sendErrorEvent("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                Logger.w(TAG11, "mAppConfirmInstallCallback onFailure");
                currentFragment.sendErrorEvent("COMMAND_FAILED");
            }
        }
    }

    /**
     * Receives the reply to the single checkDeviceState request made by startPolling. True posts
     * INSTALL_SUCCESSFUL; false or a failure posts EXCEEDED_TIMEOUT.
     */
    public static class PollingCallback extends BaseInstallCallback {

        public PollingCallback(AppInstallFragment frag) {
            super(frag);
        }

        @Override
        public void onSuccess(Boolean appInstalled) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                if (appInstalled) {
                    Logger.v(TAG11, "App install polling success!");
                    currentFragment.handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG11, "mAppInstallPollingCallback onFailure");
                    currentFragment.sendErrorEvent("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment currentFragment = fragmentRef.get();
            if (currentFragment != null) {
                Logger.w(TAG11, "mAppInstallPollingCallback onFailure");
                currentFragment.sendErrorEvent("EXCEEDED_TIMEOUT");
            }
        }
    }

    /**
     * Receives the reply to refreshAppPage. Success only logs. Failure shows a fixed message
     * through onFailure2 without posting an ERROR event, so currentEvent stays where it was.
     */
    public static class RefreshCallback extends BaseInstallCallback {

        public RefreshCallback(AppInstallFragment frag) {
            super(frag);
        }

        @Override
        public void onSuccess(Boolean state) {
            Logger.v(TAG11, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.v(TAG11, "Failed to refresh on screen app page!");
                fragment.onFailure2("Failed to refresh app page. Please try again later");
            }
        }
    }

    /**
     * At lint time, restricts getViewForStep and showView arguments to the five VIEW_ constants;
     * with SOURCE retention nothing of it remains at runtime.
     */
    @IntDef({VIEW_PROMPT, VIEW_LAUNCHING, VIEW_CONFIRMING, VIEW_WAITING, VIEW_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppInstallViewType {

    }

    /**
     * Each of the distinct view states of the AppInstall flow
     */
    public static final int VIEW_PROMPT = 0;
    /**
     * These numbers match InstallEvent steps 0 to 4, but nothing converts one into the other; each
     * show* method names its view constant explicitly.
     */
    public static final int VIEW_LAUNCHING = 1;
    public static final int VIEW_CONFIRMING = 2;
    public static final int VIEW_WAITING = 3;
    public static final int VIEW_SUCCESS = 4;

    /**
     * Factory to manage inflation and view states
     */
    public static class AppInstallViewFactory {
        /**
         * Taken from the system service of the activity passed in onCreateView.
         */
        public LayoutInflater layoutInflater;
        /**
         * Weak reference: every create method returns null once the fragment has been collected.
         */
        public WeakReference<AppInstallFragment> fragmentRef;

        /**
         * Each getViewForStep call inflates a fresh view and overwrites this; no earlier view is
         * reused.
         */
        public View cachedView;

        /**
         * An empty string means not yet resolved; the getters fill these on the first call that
         * finds a device.
         */
        public String cachedDeviceName = "";
        public String cachedAppName = "";

        /**
         * Null means not loaded yet. onCreateView builds a new factory each time, so every cache
         * here lasts for one view hierarchy only.
         */
        public Drawable cachedAppIcon = null;
        public Drawable cachedWaitingIcon = null;

        public AppInstallViewFactory(Context c, AppInstallFragment fragment) {
            this.layoutInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Dispatches to the matching create method and records the result in cachedView. An int
         * outside the five constants throws NoSuchElementException, and the result is null when
         * the fragment is gone.
         */
        @Nullable
        public View getViewForStep(@AppInstallViewType int viewStep) {
            switch (viewStep) {
                case VIEW_PROMPT:
                    cachedView = createPromptView();
                    break;
                case VIEW_CONFIRMING:
                    cachedView = createConfirmingView();
                    break;
                case VIEW_LAUNCHING:
                    cachedView = createLaunchingView();
                    break;
                case VIEW_SUCCESS:
                    cachedView = createSuccessView();
                    break;
                case VIEW_WAITING:
                    cachedView = createWaitingView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return cachedView;
        }

        /**
         * Builds the opening card: a header and footer with the device label filled in, the app
         * and waiting icons, and an install button that starts the flow.
         */
        @Nullable
        public final View createPromptView() {
            final AppInstallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // Passes rootContainer only for layout parameters, with attachToRoot false; showView
            // attaches the view after clearing the old one.
            View installPrompt = layoutInflater.inflate(
                    R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.rootContainer,
                    false);
            SettingsFacade settings = SettingsFacade.getInstance();

            TextView header = installPrompt.findViewById(R.id.vzb_appInstall_headerTextView);
            // The enricher replaces each mapped placeholder; "<screen_device_type>" becomes the
            // device type label, or an empty string when there is no primary device.
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getDeviceName(fragment));
            // The header text is the value of getTermsText after substitution.
            String headerText = settings.getTermsText();
            headerText = enricher.replaceMapped(headerText, map);
            header.setText(headerText);

            StyleableBelsarioTVBundle tvView = installPrompt
                    .findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getAppIcon(fragment));
            tvView.setPhoneIcon(getWaitingIcon(fragment));

            TextView promoText = installPrompt
                    .findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            // A second map with the same single entry, used for the footer text.
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("<screen_device_type>", getDeviceName(fragment));
            // The footer text comes from getLogoUrl with the placeholder filled in; the button
            // label, from getThemeName, is set without substitution.
            String appName = settings.getLogoUrl();
            appName = enricher.replaceMapped(appName, map1);
            promoText.setText(appName);

            Button installBtn = installPrompt.findViewById(R.id.vzb_appInstallPrompt_installButton);
            String partnerName = settings.getThemeName();
            installBtn.setText(partnerName);
            // The click calls launchAppStore, which posts LAUNCHING_APP_STORE; the handler ignores
            // it unless the state is still PROMPT.
            installBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.launchAppStore();
                }
            });
            return installPrompt;
        }

        /**
         * Builds the screen shown while the store launch request is outstanding: a header from
         * getColorHex with the device label filled in, plus the app icon.
         */
        @Nullable
        public final View createLaunchingView() {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View launchingStore = layoutInflater.inflate(
                    R.layout.vzb_layout_app_install_launching_store_styleable,
                    fragment.rootContainer, false);
            SettingsFacade settings = SettingsFacade.getInstance();
            TextView header = launchingStore.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getDeviceName(fragment));
            String headerText = settings.getColorHex();
            headerText = enricher.replaceMapped(headerText, map);
            header.setText(headerText);
            StyleableBelsarioTelevisionView tvView = launchingStore
                    .findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getAppIcon(fragment));
            return launchingStore;
        }

        /**
         * Builds the confirmation screen, with a header from getFontName and a refresh button.
         */
        @Nullable
        public final View createConfirmingView() {
            final AppInstallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View confirming = layoutInflater.inflate(R.layout.vzb_layout_app_install_confirming,
                    fragment.rootContainer, false);
            SettingsFacade settings = SettingsFacade.getInstance();
            TextView header = confirming.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getDeviceName(fragment));
            String headerText = settings.getFontName();
            headerText = enricher.replaceMapped(headerText, map);
            header.setText(headerText);

            // Reveals the instruction group that matches the primary device's type; other types,
            // or no device, leave the groups as inflated.
            Device fallbackSession = getSessionForDeviceName(fragment);
            if (fallbackSession != null) {
                switch (fallbackSession.getDeviceType()) {
                    case FIRETV:
                        View group = confirming.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                        group.setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_TIZEN:
                    case SAMSUNGTV_SMART:
                        View samsungGroup = confirming.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                        samsungGroup.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            Button installCheckBtn = confirming
                    .findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            // Refresh calls refreshAppPage through onRefreshClicked; it re-sends
            // checkSessionActive without changing the step.
            installCheckBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onRefreshClicked();
                }
            });
            return confirming;
        }

        /**
         * Builds the waiting screen: a header from getUnitId, the app icon, a device-type
         * instruction group, and for one device type a retry footer.
         */
        @Nullable
        public final View createWaitingView() {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View waiting = layoutInflater.inflate(
                    R.layout.vzb_layout_app_install_waiting_styleable,
                    fragment.rootContainer, false);
            SettingsFacade settings = SettingsFacade.getInstance();
            TextView header = waiting.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getDeviceName(fragment));
            String headerText = settings.getUnitId();
            headerText = enricher.replaceMapped(headerText, map);
            header.setText(headerText);
            StyleableBelsarioTelevisionView tvView = waiting
                    .findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getAppIcon(fragment));

            Device fallbackSession = getSessionForWaiting(fragment);
            if (fallbackSession != null) {
                switch (fallbackSession.getDeviceType()) {
                    case FIRETV:
                        View group = waiting.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                        group.setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_TIZEN:
                    case SAMSUNGTV_SMART:
                        View samsungGroup = waiting.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                        samsungGroup.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // LG WebOS gets a retry option in the footer
            if (fallbackSession != null && fallbackSession.getDeviceType().equals(DeviceType.LG_WEBOS)) {
                // Update label
                TextView label = waiting.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                // The label text comes from getPlacementId and reuses the header's map for
                // substitution.
                String labelTxt = settings.getPlacementId();
                labelTxt = enricher.replaceMapped(labelTxt, map);
                label.setText(labelTxt);

                // retry button
                Button retryBtn = waiting.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                // The button caption comes from getTrackingId; clicking it calls
                // reconfirmAppInstall through onReconfirmClicked.
                String txt = settings.getTrackingId();
                txt = enricher.replaceMapped(txt, map);
                retryBtn.setText(txt);
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onReconfirmClicked();
                    }
                });

                // footer
                View footer = waiting.findViewById(R.id.vzb_appInstallWaiting_footer);
                // The footer is made visible only in this branch, so other device types never show
                // the retry option.
                footer.setVisibility(View.VISIBLE);
            }

            return waiting;
        }

        /**
         * Builds the final screen: a header from getRegionCode with the device label filled in,
         * plus the app icon.
         */
        @Nullable
        public final View createSuccessView() {
            AppInstallFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            View success = layoutInflater.inflate(
                    R.layout.vzb_layout_app_install_success_styleable,
                    fragment.rootContainer, false);
            SettingsFacade settings = SettingsFacade.getInstance();
            TextView header = success.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
            HashMap<String, String> map = new HashMap<>();
            map.put("<screen_device_type>", getDeviceName(fragment));
            String headerText = settings.getRegionCode();
            headerText = enricher.replaceMapped(headerText, map);
            header.setText(headerText);
            StyleableBelsarioTelevisionView tvView = success
                    .findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getAppIcon(fragment));
            return success;
        }

        //-------------
        // Helpers
        // ------------

        @NonNull
        public final String getAppName(@NonNull final AppInstallFragment fragment) {
            // Reads mAppName from the screen device config keyed by the device type's key. Any
            // exception is logged and the cache is left empty, so the next call tries the lookup
            // again; without a device the result is "".
            final Device device = getSessionForAppName(fragment);
            if (TextUtils.isEmpty(cachedAppName) && device != null) {
                try {
                    cachedAppName = ConfigManager.getInstance()
                            .getScreenDeviceConfig(device.getDeviceType().key)
                            .mAppName;
                } catch (Exception e1) {
                    Logger.w(TAG11, e1.getLocalizedMessage());
                    cachedAppName = "";
                }
            }
            return cachedAppName;
        }

        @NonNull
        public final String getDeviceName(@NonNull final AppInstallFragment fragment) {
            // Returns the device type's label, cached once it is non-empty; it stays "" while
            // there is no primary device.
            final Device device = getSessionForDeviceType(fragment);
            if (TextUtils.isEmpty(cachedDeviceName) && device != null) {
                cachedDeviceName = device.getDeviceType().getLabel();
            }
            return cachedDeviceName;
        }

        @Nullable
        public final Drawable getAppIcon(@NonNull final AppInstallFragment fragment) {
            // Needs an attached activity; without one it returns the cache, possibly null, and
            // tries again on the next call.
            final FragmentActivity activity = fragment.getActivity();
            if (cachedAppIcon == null && activity != null) {
                String appName = getAppName(fragment);
                // An app name equal to one fixed name, ignoring case, selects a bundled drawable;
                // any other or empty name uses the theme's vzb_appIcon attribute.
                if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                    cachedAppIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                } else {
                    cachedAppIcon = DeviceTypeUtils
                            .getDrawableFromAttr(activity, R.attr.vzb_appIcon);
                }
            }
            return cachedAppIcon;
        }

        @Nullable
        public final Drawable getWaitingIcon(@NonNull final AppInstallFragment fragment) {
            // Always resolves the same theme attribute, vzb_appIcon, and caches it once it is
            // non-null.
            if (cachedWaitingIcon == null) {
                cachedWaitingIcon = DeviceTypeUtils
                        .getDrawableFromAttr(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return cachedWaitingIcon;
        }
    }

    /**
     * Handles the install events posted by the fragment
     */
    public static class InstallEventHandler extends Handler {

        /**
         * Weak reference, so queued or delayed messages do not keep the fragment reachable.
         */
        public WeakReference<AppInstallFragment> fragmentRef;

        /**
         * The no-argument Handler binds to the Looper of the constructing thread. It is built in
         * onCreate on the main thread, so every state change runs there in posting order,
         * alongside UI work.
         */
        public InstallEventHandler(AppInstallFragment fragment) {
            this.fragmentRef = new WeakReference<AppInstallFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes come only from this file's helpers, which always use valid steps; any
            // other `what` value would throw in fromStep.
            InstallEvent event = InstallEvent.fromStep(msg.what);
            Logger.i(TAG11, "Handling event: " + event.toString());

            // Drops the event when the fragment, its activity or its primary device is gone, so
            // views are never built for a torn-down screen.
            if (getFragment() == null ||
                    getFragment().getActivity() == null ||
                    getSessionForIcon(getFragment()) == null) {
                // Drop this event, the fragment, its activity or its device is gone
                Logger.i(TAG11, "Ignoring event because view detached:");
                return;
            }
            // Only strictly later events pass. With currentEvent at WAITING(3), a late WAITING
            // from the 30 s timer (3 ≤ 3) or a CONFIRMING (2) is dropped, while SUCCESS(4) or
            // ERROR(5) proceeds.
            if (event.isAtLeast(getFragment().currentEvent)) {
                // We're already at or past this state
                Logger.i(TAG11, "Ignoring unnecessary event message: " + event.toString()
                        + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }
            // The previous stage is kept so the ERROR metrics can report the stage where the
            // failure happened.
            final InstallEvent oldEvent = getFragment().currentEvent;
            // The state is updated before the branch runs, so any event posted from within the
            // branch is compared against the new step.
            getFragment().currentEvent = event;
            switch (event) {
                // Shows the launching screen first, then sends the store request; its reply
                // arrives later through LaunchAppStoreCallback.
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchingView();
                    getFragment().requestAppStoreLaunch();
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            metrics.getElapsedSinceLast(),
                            metrics.getElapsedSinceStart());
                    metrics.mark();
                    break;
                // Confirmation either auto-confirms or shows a screen, as decided in
                // handleConfirmingState.
                case CONFIRMING_APP_INSTALL:
                    getFragment().handleConfirmingState();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingView();
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            metrics.getElapsedSinceLast(),
                            metrics.getElapsedSinceStart());
                    metrics.mark();
                    break;
                // Shows the success screen, then reports true and the primary device to the
                // controller.
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessView();
                    getFragment().notifyInstallSuccessful();
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_COMPLETED,
                            metrics.getElapsedSinceLast(),
                            metrics.getElapsedSinceStart());
                    metrics.mark();
                    break;
                // Builds the user message from getPromoText with the device label, shows it
                // through onFailure2, logs the failure against oldEvent's stage, and finally
                // passes the error code to the controller through stopWithError.
                case ERROR:
                    final Device device = getSessionForError(getFragment());
                    String deviceName = "";
                    if (device != null) {
                        deviceName = device.getDeviceType().getLabel();
                    }
                    SettingsFacade settings = SettingsFacade.getInstance();
                    UiConfigTextEnricher enricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getAppContext());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("<screen_device_type>", deviceName);
                    String errorMessage = settings.getPromoText();
                    errorMessage = enricher.replaceMapped(errorMessage, map);
                    getFragment().onFailure2(errorMessage);
                    String err = msg.getData().getString(ERROR_MSG_KEY);
                    MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_FAILURE,
                            oldEvent.metricsEvent,
                            metrics.getElapsedSinceLast(),
                            metrics.getElapsedSinceStart(),
                            BelsarioError.newError(err, "Error installing app"));
                    getFragment().stopWithError(err);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Nullable
        public final AppInstallFragment getFragment() {
            return fragmentRef.get();
        }
    }

  /*
       Class members
   */

    public InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    /**
     * Created in onCreate; handleInstallEvent, handleInstallEventDelayed, sendErrorEvent and
     * cancelPendingEvents all use it.
     */
    public InstallEventHandler eventHandler;
    /**
     * Replaced on every onCreateView, which also resets the factory's name and icon caches.
     */
    public AppInstallViewFactory viewFactory;
    /**
     * Static, so it is shared by every instance and read by the static handler; each onCreate
     * swaps in a new timer.
     */
    public static ElapsedTimer metrics;

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so the handler,
     * currentEvent and timer survive while only the view is rebuilt. The timer is reset and marked
     * here, at the start of the flow.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventHandler = new InstallEventHandler(AppInstallFragment.this);
        metrics = new ElapsedTimer();
        setRetainInstance(true);
        metrics.reset();
        metrics.mark();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Only rootContainer is kept from the inflated layout; each state's screen is swapped
        // inside it.
        View view = inflater
                .inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
        rootContainer = view.findViewById(R.id.vzb_appInstall_rootView);
        viewFactory = new AppInstallViewFactory(getActivity(), this);
        return view;
    }

    /**
     * Restores the step, then lets a running controller's code override it and redraws that step.
     * For example, with no saved state and a controller code of 3, currentEvent becomes PROMPT and
     * the waiting screen is shown.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Without saved state, for example on a first launch, the flow starts at PROMPT.
        int restoreState = InstallEvent.PROMPT_APP_INSTALL.getStep();
        if (savedInstanceState != null) {
            restoreState = savedInstanceState.getInt(CURRENT_STEP_KEY, InstallEvent.PROMPT_APP_INSTALL.getStep());
        }
        currentEvent = InstallEvent.fromStep(restoreState);
        // If there is a controller running, use its step instead of the restored one
        int controllerStep = restoreState;
        // The controller's code goes through fromStep too, so it must be a valid step between 0
        // and 5.
        ResponseCallbacks.ResponseCallback cb = getController();
        if (cb != null) {
            controllerStep = getController().getCode();
        }
        InstallEvent step = InstallEvent.fromStep(controllerStep);
        // Only PROMPT logs its card metric, with zero elapsed times. LAUNCHING goes through the
        // handler, which drops it if currentEvent is already 1 or later. The other cases only
        // redraw and do not re-send controller requests or timers.
        switch (step) {
            case PROMPT_APP_INSTALL:
                showPromptView();
                MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CARD_SHOWN,
                        0L, 0L);
                break;
            case LAUNCHING_APP_STORE:
                handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmingView();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingView();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessView();
                break;
            case ERROR:
                // Error resumes by re-registering the fragment, without showing any screen.
                registerFragment();
                break;
            default:
                // We shouldn't get here
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The check is true while the step is at most WAITING(3), meaning neither success nor error
     * has been reached. In that case it logs a cancellation tagged with the current stage. Because
     * the instance is retained, this runs on real teardown, not on rotation.
     */
    @Override
    public void onDestroy() {
        if (currentEvent.isAtLeast(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG11, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(),
                    metrics.getElapsedSinceLast(),
                    metrics.getElapsedSinceStart(),
                    "DISMISS_BUTTON");
            metrics.mark();
        }
        // Removes delayed CONFIRMING or WAITING messages so they cannot fire after destroy.
        cancelPendingEvents();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stores only the step number; onViewCreated turns it back into an InstallEvent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_STEP_KEY, currentEvent.getStep());
    }

    /**
     * Helper to remove all pending install events from the Handler
     */
    public final void cancelPendingEvents() {
        // Removes messages by `what` code for each step, which also covers messages that are
        // delayed but not yet due.
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getStep());
        }
    }

    /**
     * State view handlers and display helpers
     */

    // Note: make sure that no other method sets the view to avoid race conditions
    public final void showView(@AppInstallViewType int viewStep) {
        // Clears the container before building the new view; a null result from the factory leaves
        // the container empty.
        rootContainer.removeAllViews();
        View newViewToAdd = viewFactory.getViewForStep(viewStep);
        if (newViewToAdd != null) {
            currentView = newViewToAdd;
            rootContainer.addView(newViewToAdd);
        }
    }

    public final void showPromptView() {
        showView(VIEW_PROMPT);
    }

    public final void showLaunchingView() {
        showView(VIEW_LAUNCHING);
    }

    public final void showConfirmingView() {
        showView(VIEW_CONFIRMING);
    }

    public final void showWaitingView() {
        showView(VIEW_WAITING);
    }

    public final void showSuccessView() {
        showView(VIEW_SUCCESS);
    }

    /**
     * Entry point from the prompt's install button.
     */
    public final void launchAppStore() {
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    public final void onRefreshClicked() {
        refreshAppPage();
    }

    public final void onReconfirmClicked() {
        reconfirmAppInstall();
    }

    /**
     * Without a primary device or controller it returns without posting any event, so the flow
     * stays on the current screen.
     */
    public final void requestAppStoreLaunch() {
        Device device = getPrimaryController();
        if (device == null || device.controller == null) {
            return;
        }
        device.controller.checkSessionActive(new LaunchAppStoreCallback(this));
    }

    /**
     * Sends checkConnectionReady; the reply lands in ConfirmInstallCallback, which moves to
     * WAITING or to an error.
     */
    public final void confirmInstall() {
        Device device = getPrimaryController();
        if (device == null || device.controller == null) {
            return;
        }
        device.controller.checkConnectionReady(new ConfirmInstallCallback(this));
    }

    /**
     * Sends one checkDeviceState request; PollingCallback turns the reply into success or an
     * EXCEEDED_TIMEOUT error.
     */
    public final void startPolling() {
        Device device = getPrimaryController();
        if (device == null || device.controller == null) {
            return;
        }
        device.controller.checkDeviceState(new PollingCallback(this));
    }

    /**
     * If the controller reports the connection as ready, it confirms at once and skips the
     * confirmation screen. Otherwise it shows that screen and schedules WAITING for 30 s later.
     * Either way it then starts polling, so success can arrive from any of these states.
     */
    public final void handleConfirmingState() {
        boolean connectionReady = false;
        Device device = getPrimaryController();
        if (device != null && device.controller != null) {
            connectionReady = device.controller.isConnectionReady();
        }
        // Auto confirm the install if the connection is already ready
        if (connectionReady) {
            confirmInstall();
        } else {
            showConfirmingView();
            MetricsLogger.logEvent(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    metrics.getElapsedSinceLast(),
                    metrics.getElapsedSinceStart());
            metrics.mark();
            // If ConfirmInstallCallback or polling has moved the state to WAITING or beyond before
            // 30 s pass, the handler drops this delayed message.
            handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, INSTALL_TIMEOUT_MS);
        }
        // Start polling the app install status
        startPolling();
    }

    /**
     * Simple wrapper for .sendEmptyMessage(), skipped when the fragment is detached
     */
    public final void handleInstallEvent(@NonNull InstallEvent event) {
        // Events are skipped once the fragment is detached, so callbacks arriving late post
        // nothing.
        if (isDetached()) {
            Logger.i(TAG11, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG11, "handleInstallEvent(): event = " + event.toString());
        eventHandler.sendEmptyMessage(event.getStep());
    }

    /**
     * Wrapper for sendEmptyMessageDelayed()
     */
    public final void handleInstallEventDelayed(@NonNull InstallEvent event,
                                                int delayMillis) {
        if (isDetached()) {
            Logger.i(TAG11, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG11, "handleInstallEvent(): event = " + event.toString() + " delay: " + delayMillis);
        // Delayed posts can outlive a screen change; the handler's forward-only check and
        // cancelPendingEvents keep them from moving the state backward.
        eventHandler.sendEmptyMessageDelayed(event.getStep(), delayMillis);
    }

    /**
     * The code, either COMMAND_FAILED or EXCEEDED_TIMEOUT here, travels in the message's Bundle
     * under ERROR_MSG_KEY. ERROR is the highest step, so the handler accepts it unless the state
     * is already ERROR.
     */
    public final void sendErrorEvent(@NonNull final String errMsg) {
        if (isDetached()) {
            Logger.i(TAG11, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }
        Bundle b = new Bundle();
        b.putString(ERROR_MSG_KEY, errMsg);
        Message errorEvent = new Message();
        errorEvent.what = InstallEvent.ERROR.getStep();
        errorEvent.setData(b);
        eventHandler.sendMessage(errorEvent);
    }

    /**
     * Helpers to make UI Actions and Controller work nicely together
     */

    public final void notifyInstallSuccessful() {
        // Skipped when no controller is registered; otherwise the controller receives true and the
        // primary device.
        final ResponseCallbacks.ResponseCallback controller = getController();
        if (controller != null) {
            controller.onResponse(true, getPrimaryController());
        }
    }

    /**
     * Hands the raw error code to the controller, after the handler has already shown the user
     * message.
     */
    public final void stopWithError(@NonNull final String err) {
        Logger.w(TAG11, "App install stopped due to error");
        ResponseCallbacks.ResponseCallback controller = getController();
        if (controller != null) {
            controller.onError(err);
        }
    }

    /**
     * Asks the controller to check the session again; it changes neither the step nor the screen.
     */
    public final void refreshAppPage() {
        Device device = getPrimaryController();
        //Refresh on screen app page only if there is a primary controller
        if (device == null || device.controller == null) {
            return;
        }
        //Refresh on screen app page
        Logger.v(TAG11, "Refreshing on screen app page...");
        device.controller.checkSessionActive(new RefreshCallback(this));
    }

    /**
     * The reply only logs and changes no state; progress still depends on the pending polling
     * reply or the 30 s timer.
     */
    public final void reconfirmAppInstall() {
        // Used by the LG WebOS retry button.
        Device device = getPrimaryController();
        //Reconfirm on screen app install only if there is a primary controller
        if (device == null || device.controller == null) {
            return;
        }
        //Reconfirm the install on the screen app through checkConnectionReady
        Logger.v(TAG11, "Reconfirming screen app install ...");
        device.controller.checkConnectionReady(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(TAG11, "Reconfirm screen app install success");
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG11, "Reconfirm screen app install failure");
            }
        });
    }

    /**
     * Some static helpers to decide which Device input to use
     */
    public static Device getSessionForIcon(final AppInstallFragment fragment) {
        // Every getSessionFor helper returns the primary controller device; the separate names let
        // each use pick a different device in one place.
        return fragment.getPrimaryController();
    }

    public static Device getSessionForError(final AppInstallFragment fragment) {
        return fragment.getPrimaryController();
    }

    public static Device getSessionForDeviceName(final AppInstallFragment fragment) {
        return fragment.getPrimaryController();
    }

    public static Device getSessionForWaiting(final AppInstallFragment fragment) {
        return fragment.getPrimaryController();
    }

    public static Device getSessionForAppName(final AppInstallFragment fragment) {
        return fragment.getPrimaryController();
    }

    public static Device getSessionForDeviceType(final AppInstallFragment fragment) {
        return fragment.getPrimaryController();
    }
}
