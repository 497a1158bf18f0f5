/*
 * Drives a state-machine flow: each public entry point enters a fixed child state, and
 * checkChildFinished then picks the next child from the state that was running and the state it
 * reported finishing with. The show*, playSmart, openDeepLink and onActivityResumed entry points
 * first hand the current activity to UiConfigManager. The deep-link path has two asynchronous
 * halves, a config wait and a video metadata fetch, joined through the configReady and videoInfo
 * fields. Whichever half completes last calls startDeepLinkPlayback, which sets the current video
 * and moves to DeviceRouteState on the UI thread. A metadata failure or a config error calls
 * onFailure and then restarts the app, while a config fetch that returns false only calls
 * onFailure.
 */
package com.yourcompany.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeepLinkFlow extends CastUiController {

    /**
     * Set true once config is known to be available, either at once in prepareDeepLink or later
     * from the config listener; openDeepLink clears it, and together with videoInfo it decides
     * when playback starts.
     */
    public boolean configReady;
    /**
     * Stops prepareDeepLink from registering a second config listener while one is pending; the
     * listener clears it when it fires.
     */
    public boolean configListenerAdded;

    /**
     * Metadata for the deep-linked video. It stays null until the fetch in prepareDeepLink
     * succeeds, and a non-null value makes prepareDeepLink skip the fetch.
     */
    public AppVideo videoInfo;

    public DeepLinkFlow() {
        super(null);
    }

    @Override
    public void showSmartHelp(@NonNull SmartHelpOptions smartHelpOptions, Activity currentActivity) {
        super.showSmartHelp(smartHelpOptions, currentActivity);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(currentActivity);

        start();
        // Smart help always enters at LaunchState, and checkChildFinished decides what follows it.
        startChild(LaunchState.class);
    }

    @Override
    public void showCastIcon(Activity currentActivity) {
        super.showCastIcon(currentActivity);

        /**
         * pass the cast entry point manually because there's no video info
         */
        MetricsLogger.logEntryPoint(null, EntryPointStatus.CAST_ICON);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(currentActivity);

        /**
         * reset playback status
         */
        VideoSessionManager.getInstance().setRequestedVideo(null, 0L);
        // The requested video and any pending device are cleared, so the cast icon flow starts
        // with no video to resume and no earlier device choice.
        ServiceLocator.getInstance().clearPendingDevice();

        start();
        startChild(CastIconAutoSelect.class);
    }

    @Override
    public void showCastBar(Activity currentActivity) {
        super.showCastBar(currentActivity);

        /**
         * pass the cast entry point manually because there's no video info
         */
        MetricsLogger.logEntryPoint(null, EntryPointStatus.CAST_BAR);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(currentActivity);

        /**
         * reset playback status
         */
        VideoSessionManager.getInstance().setRequestedVideo(null, 0L);
        ServiceLocator.getInstance().clearPendingDevice();

        start();
        // The cast bar enters at AutoConnectStep, which checkChildFinished routes through the same
        // block as CastIconAutoSelect.
        startChild(AutoConnectStep.class);
    }

    @Override
    public void playSmart(Activity currentActivity, BelsarioRequest belsarioRequest, SmartPlayOptions smartPlayOptions) {
        super.playSmart(currentActivity, belsarioRequest, smartPlayOptions);

        // Unlike the cast icon and cast bar paths, the entry point is logged with the video
        // currently requested in VideoSessionManager.
        MetricsLogger.logEntryPoint(VideoSessionManager.getInstance().getRequestedVideo(), EntryPointStatus.SMART_PLAY);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(currentActivity);
        ServiceLocator.getInstance().clearPendingDevice();

        // When the caller forces the smart-play card to show, the launcher's device selection
        // policy is set to None, with true as the second argument, before DeviceSelectionState
        // runs.
        if (smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            DeviceSelectionPolicy policy = getLauncher().getDeviceSelection();
            policy.setPolicy(DeviceSelectionPolicy.Policy.None, true);
        }

        start();
        startChild(DeviceSelectionState.class);
    }

    @Override
    public void openDeepLink(String deeplink, Activity currentActivity) {
        super.openDeepLink(deeplink, currentActivity);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(currentActivity);

        ServiceLocator.getInstance().clearPendingDevice();

        // Clearing both join fields makes prepareDeepLink fetch fresh metadata and confirm config
        // again for this link.
        configReady = false;
        videoInfo = null;
        prepareDeepLink(deeplink);
    }

    @Override
    public void onDeviceConnected(Device connectedDevice) {
        super.onDeviceConnected(connectedDevice);

        /**
         * Detach from any existing media session
         */
        VideoSessionManager.getInstance().saveCurrentToRequested();
        ServiceLocator.getInstance().clearPendingDevice();

        // A null device is treated as the phone itself and goes to DevicePresenter, while a real
        // device is selected directly and the flow jumps to FinishedState.
        boolean isPhone = (connectedDevice == null);
        if (isPhone) {
            Logger.v(classSimpleName, "\n");

            start();
            startChild(DevicePresenter.class);
        } else {
            // For a real device, autoplay is turned off and the locator's connecting flag is
            // cleared before the device is selected.
            VideoSessionManager.getInstance().setAutoPlayDisabled(true);
            ServiceLocator.getInstance().connecting = false;
            ServiceLocator.getInstance().selectDevice(connectedDevice);

            Logger.v(classSimpleName, "\n");

            start();
            startChild(FinishedState.class);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        /**
         * Initialize UiConfigManager
         */
        UiConfigManager.getInstance().setActivity(activity);

        /**
         * Start the post login workflow if the user is logged in (based on whether user auth status is set or not).
         */
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            // For a logged-in user, a connected device sends the resume path to DevicePresenter;
            // otherwise it goes straight to FinishedState.
            if (ServiceLocator.getInstance().getConnectedDevice() != null) {
                start();
                startChild(DevicePresenter.class);
            } else {
                start();
                startChild(FinishedState.class);
            }
        } else {
            Logger.d(classSimpleName, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onFinish(StateNode finishedChild) {
        boolean ret = super.onFinish(finishedChild);

        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");

        return ret;
    }

    @Override
    public boolean onFailure() {
        boolean ret = super.onFailure();

        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");

        return ret;
    }

    @Override
    public boolean checkChildFinished(StateNode finishedChild) {
        if (!super.checkChildFinished(finishedChild)) {
            // stop lifecycle
            return false;
        }

        // child is the state that was running and finishedChild is what it reported. From
        // LaunchState, only an AutoSelectStep result continues; any other result ends the flow.
        if (child instanceof LaunchState) {
            if (finishedChild instanceof AutoSelectStep) {
                startChild(AutoSelectStep.class);
                return true;
            }

            onFinish();
            return true;
        }

        // The four selection-entry states share one table. A finishedChild that matches none of
        // its checks falls through blocks that cannot match these states, so the method returns
        // true without starting anything.
        if (child instanceof CastIconAutoSelect ||
            child instanceof AutoConnectStep ||
            (child instanceof DeviceSelectionState) ||
            (child instanceof DeviceRouteState)) {
            // A null finishedChild (or NoDeviceState) counts as the default next step,
            // AutoSelectStep; AlreadySelectedState goes on like FinishedState.
            if (finishedChild == null || finishedChild instanceof AutoSelectStep || finishedChild instanceof NoDeviceState) {
                startChild(AutoSelectStep.class);
                return true;
            } else if (finishedChild instanceof LaunchAndConnectState) {
                startChild(LaunchAndConnectState.class);
                return true;
            } else if (finishedChild instanceof FinishedState || finishedChild instanceof AlreadySelectedState) {
                startChild(FinishedState.class);
                return true;
            } else if (finishedChild instanceof UserAuthWorkflowState) {
                startChild(UserAuthWorkflowState.class);
                return true;
            }
        }

        // After the auth workflow the flow always goes to FinishedState, whatever the workflow
        // reported.
        if (child instanceof UserAuthWorkflowState) {
            startChild(FinishedState.class);
            return true;
        }

        // A null result from AutoSelectStep defaults to DevicePresenter. Results other than
        // DevicePresenter or FinishedState fall through to the final return true.
        if (child instanceof AutoSelectStep) {
            if (finishedChild == null || finishedChild instanceof DevicePresenter) {
                startChild(DevicePresenter.class);
                return true;
            } else if (finishedChild instanceof FinishedState) {
                startChild(FinishedState.class);
                return true;
            }
        }

        // If the phone is already connected, the flow goes straight to FinishedState. If a device
        // is chosen, any current video is stopped before LaunchAndConnectState. With neither, the
        // flow ends.
        if (child instanceof DevicePresenter) {
            /*
             * Skip launching if the phone is already connected
             */
            if (ServiceLocator.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                startChild(FinishedState.class);
                return true;
            } else {
                if (ServiceLocator.getInstance().getCurrentDevice() != null) {
                    if (VideoSessionManager.getInstance().getCurrentVideo() != null) {
                        VideoSessionManager.getInstance().stop();
                    }

                    startChild(LaunchAndConnectState.class);
                    return true;
                } else {
                    onFinish();
                    return true;
                }
            }
        }

        if (child instanceof LaunchAndConnectState) {
            // With no current and no requested video the flow ends directly instead of passing
            // through FinishedState.
            if (VideoSessionManager.getInstance().getCurrentVideo() == null && VideoSessionManager.getInstance().getRequestedVideo() == null) {
                onFinish();
                return true;
            } else {
                startChild(FinishedState.class);
                return true;
            }
        }

        if (child instanceof FinishedState) {
            onFinish();
            return true;
        }

        // Any other running state leaves the lifecycle going without starting a new child.
        return true;
    }

    /**
     * Both halves can be in flight at once: config may still be pending while the metadata fetch
     * starts, and either callback may arrive first.
     */
    public final void prepareDeepLink(final String deeplink) {
        /*
         * If we are in no config mode, wait for config fetch. Otherwise, proceed
         */
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configListenerAdded) {
            Logger.d(classSimpleName, "Config not available, adding config fetch listener");

            // On success the listener checks the other half: if metadata has already arrived it
            // starts playback, and otherwise the metadata callback will see configReady. Either
            // way it removes itself and clears configListenerAdded so a later deep link can
            // register again.
            ICommandCallback<Boolean> callback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean gotResults) {
                    DeepLinkFlow flow = DeepLinkFlow.this;

                    if (gotResults) {
                        Logger.d(getLogTagForConfig(flow),
                                "On fetch config");
                        flow.configReady = true;
                        if (flow.videoInfo != null) {
                            flow.startDeepLinkPlayback();
                        }
                    } else {
                        Logger.d(
                                getLogTagForConfig(flow),
                                "Failed to get config on Deeplink");
                        flow.onFailure();
                    }

                    // Remove the listener once we've received config (success or failure)

                    BelsarioContext.getInstance().removeListener(this);
                    flow.configListenerAdded = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    DeepLinkFlow flow = DeepLinkFlow.this;

                    Logger.d(getLogTagForFetch(flow),
                            "Failed to get config on Deeplink: " + error
                                    .getMessage());

                    flow.onFailure();

                    // Remove the listener once we've received config (success or failure)
                    BelsarioContext.getInstance().removeListener(this);
                    flow.configListenerAdded = false;

                    onConfigFailure(flow);
                }
            };

            BelsarioContext.getInstance().addListener(callback);

            configListenerAdded = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(classSimpleName, "Config is available");
            this.configReady = true;
        }

        // openDeepLink always nulls videoInfo, so a fresh fetch runs for each link opened that
        // way.
        if (videoInfo == null) {
            Logger.d(
                    classSimpleName,
                    String.format("[%s] 1. get VideoInfo", deeplink));
            // This local shadows the field. The field is set only in onSuccess.
            AppVideo videoInfo = new AppVideo();
            videoInfo.fetchAppVideoWithMetadata(deeplink, new ICommandCallback<AppVideo>() {
                @Override
                public void onSuccess(AppVideo videoInfo) {
                    DeepLinkFlow flow = DeepLinkFlow.this;

                    Logger.d(
                            getLogTagForVideoInfo(flow),
                            String.format("%s 1. got info for %s", deeplink, videoInfo.getTitle()));
                    // Stored before the configReady check so that the config listener can start
                    // playback if config arrives later.
                    flow.videoInfo = videoInfo;

                    if (flow.configReady) {
                        flow.startDeepLinkPlayback();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    DeepLinkFlow flow = DeepLinkFlow.this;

                    Logger.d(
                            getLogTagForVideoInfoError(flow),
                            String.format(
                                    "[%s] 1. failed to fetch videoInfo: %s",
                                    deeplink,
                                    error.getMessage()));
                    flow.onFailure();
                    // onFailure runs first, then the app is restarted.
                    onVideoInfoFailure(flow);
                }
            });
        }

    }

    public final void startDeepLinkPlayback() {
        // The runnable reads the videoInfo field when it runs on the UI thread, not when it is
        // posted.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(
                        getLogTagForPlayback(DeepLinkFlow.this),
                        "Starting deeplink");

                MetricsLogger.logEntryPoint(videoInfo, EntryPointStatus.DEEP_LINK);
                VideoSessionManager.getInstance().setCurrentVideo(videoInfo, 0L);

                start();
                // When DeviceRouteState finishes, checkChildFinished handles it in the
                // selection-state block.
                navigateTo(DeepLinkFlow.this, DeviceRouteState.class);
            }
        });
    }

    /**
     * Both failure hooks restart the app through the flow passed in.
     */
    public static void onConfigFailure(DeepLinkFlow deepLinkFlow) {
        deepLinkFlow.restartApp();
    }

    public static void onVideoInfoFailure(DeepLinkFlow deepLinkFlow) {
        deepLinkFlow.restartApp();
    }

    public static void navigateTo(DeepLinkFlow deepLinkFlow, Class clazz) {
        deepLinkFlow.startChild(clazz);
    }

    /**
     * All five tag helpers return the flow's classSimpleName.
     */
    public static String getLogTagForConfig(DeepLinkFlow deepLinkFlow) {
        return deepLinkFlow.classSimpleName;
    }

    public static String getLogTagForFetch(DeepLinkFlow deepLinkFlow) {
        return deepLinkFlow.classSimpleName;
    }

    public static String getLogTagForVideoInfo(DeepLinkFlow deepLinkFlow) {
        return deepLinkFlow.classSimpleName;
    }

    public static String getLogTagForVideoInfoError(DeepLinkFlow deepLinkFlow) {
        return deepLinkFlow.classSimpleName;
    }

    public static String getLogTagForPlayback(DeepLinkFlow deepLinkFlow) {
        return deepLinkFlow.classSimpleName;
    }
}
