/*
 * Drives the casting UI flow from its entry points (cast icon, cast bar, smart play, deep link,
 * device connection and activity resume) by recording the activity, resetting shared session state
 * and starting a first child state. As children finish, checkChildFinished picks the next state
 * from which child was running and which state it handed up, ending at FinishedState and then
 * onFinish. Deep links wait on two asynchronous inputs, configuration and video metadata, tracked
 * in configReady and videoInfo; whichever arrives last calls startDeeplinkPlayback. Shared state
 * lives in the UiConfigManager, VideoSessionManager and ServiceLocator singletons.
 */
package com.yourcompany.internal;

import android.app.Activity;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DefaultEntryPointManager extends CastUiController {

    /**
     * Set once usable configuration exists for the current deep link; openDeepLink resets it so a
     * new link waits again.
     */
    public boolean configReady;
    /**
     * True while a config listener is registered, so repeated loadDeeplinkVideo calls while config
     * is missing add only one listener; both listener outcomes clear it.
     */
    public boolean configRequested;
    /**
     * Metadata for the pending deep link; null means not fetched yet, which makes
     * loadDeeplinkVideo start a fetch.
     */
    public AppVideo videoInfo;

    public DefaultEntryPointManager() {
        super(null);
    }

    @Override
    public void showCastIcon(Activity activity) {
        super.showCastIcon(activity);

        MetricsLogger.logEntryPoint(null, EntryPointStatus.CAST_ICON);

        // setup activity before starting chain of state objects
        UiConfigManager.getInstance().setActivity(activity);

        // Clears the requested video with position 0 so the flow starts without one; the smart
        // play path keeps its video instead.
        VideoSessionManager.getInstance().setRequestedVideo(null, 0L);
        // Drops a device chosen in an earlier flow so onActivityResumed does not start
        // DevicePresenter for it.
        ServiceLocator.getInstance().clearPendingDevice();
        start();
        startChild(CastIconAutoSelect.class);
    }

    @Override
    public void showCastBar(Activity activity) {
        super.showCastBar(activity);

        MetricsLogger.logEntryPoint(null, EntryPointStatus.CAST_BAR);

        // setup activity before starting chain of state objects
        UiConfigManager.getInstance().setActivity(activity);

        VideoSessionManager.getInstance().setRequestedVideo(null, 0L);
        ServiceLocator.getInstance().clearPendingDevice();
        start();
        startChild(AutoConnectStep.class);
    }

    @Override
    public void playSmart(Activity activity, BelsarioRequest videoToPlayIn, SmartPlayOptions options) {
        super.playSmart(activity, videoToPlayIn, options);

        // Reads the requested video after the super call and, unlike the icon and bar paths, does
        // not clear it, so the flow carries that video.
        MetricsLogger.logEntryPoint(VideoSessionManager.getInstance().getRequestedVideo(), CastUiController.EntryPointStatus.SMART_PLAY);

        // setup activity before starting chain of state objects
        UiConfigManager.getInstance().setActivity(activity);

        ServiceLocator.getInstance().clearPendingDevice();
        start();
        startChild(DeviceSelectionState.class);
    }

    @Override
    public void openDeepLink(String deeplink, Activity activity) {
        super.openDeepLink(deeplink, activity);

        // setup activity before starting chain of state objects
        UiConfigManager.getInstance().setActivity(activity);

        ServiceLocator.getInstance().clearPendingDevice();
        // Resets both readiness inputs so loadDeeplinkVideo fetches fresh metadata and, unless
        // config is already present, waits for it.
        configReady = false;
        videoInfo = null;
        loadDeeplinkVideo(deeplink);
    }

    @Override
    public void onDeviceConnected(Device device) {
        super.onDeviceConnected(device);

        // Copies the current video into the requested slot before branching, so the next state
        // works from what was playing.
        VideoSessionManager.getInstance().saveCurrentToRequested();

        ServiceLocator.getInstance().clearPendingDevice();
        // A null device restarts selection through DevicePresenter; a real one is selected
        // directly and the flow jumps to FinishedState.
        if (device == null) {
            Logger.v(TAG, "\n");

            this.start();
            this.startChild(DevicePresenter.class);

        } else {
            VideoSessionManager.getInstance().setAutoPlayDisabled(true);

            ServiceLocator.getInstance().connecting = false;
            ServiceLocator.getInstance().selectDevice(device);

            Logger.v(TAG, "\n");

            this.start();
            this.startChild(FinishedState.class);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        UiConfigManager.getInstance().setActivity(activity);
        // Nothing restarts unless the authentication adapter reports a status; a null status only
        // logs.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            // A TV picked before sign-in was asked is still pending: DevicePresenter replays it.
            if (ServiceLocator.getInstance().getPendingDevice() != null) {
                this.start();
                this.startChild(DevicePresenter.class);
            } else {
                this.start();
                this.startChild(FinishedState.class);
            }
        } else {
            Logger.d(TAG, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onFinish(StateNode child) {
        boolean result = super.onFinish(child);
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");
        return result;
    }

    @Override
    public boolean onFailure() {
        boolean result = super.onFailure();
        Logger.d(LifecycleState.BASE_LOG_TAG, "\n");
        return result;
    }

    /**
     * Routing for finished children: this.child is the state that was running, the argument is the
     * state it handed up. If super returns false this returns false; otherwise it returns true in
     * every case, including combinations that start nothing.
     */
    @Override
    public boolean checkChildFinished(StateNode child) {
        if (!super.checkChildFinished(child))
            return false;

        if (this.child instanceof CastIconAutoSelect || this.child instanceof AutoConnectStep || this.child instanceof AutoSelectStep
                || this.child instanceof DeviceSelectionState || this.child instanceof DeviceRouteState) {
            // After a selection-type child, a null result, DevicePresenter or NoDeviceState leads
            // to DevicePresenter; FinishedState or AlreadySelectedState leads to FinishedState;
            // AutoSelectStep and UserAuthWorkflowState are started as handed up. Any other result
            // starts nothing.
            if (child == null || child instanceof DevicePresenter || child instanceof NoDeviceState) {
                this.startChild(DevicePresenter.class);
                return true;
            } else if (child instanceof FinishedState || child instanceof AlreadySelectedState) {
                this.startChild(FinishedState.class);
                return true;
            } else if (child instanceof AutoSelectStep || child instanceof UserAuthWorkflowState) {
                this.startChild(child.getClass());
                return true;
            }
        }
        else if (this.child instanceof UserAuthWorkflowState) {
            // Signed in (or no sign-in needed): play where the connection now is.
            this.startChild(FinishedState.class);
            return true;
        }
        else if (this.child instanceof DevicePresenter) {
            // With neither a requested nor a current video the whole flow finishes; otherwise a
            // current video is switched to the requested one first, then FinishedState runs.
            if (VideoSessionManager.getInstance().getRequestedVideo() == null && VideoSessionManager.getInstance().getCurrentVideo() == null) {
                this.onFinish();
                return true;
            } else {
                if (VideoSessionManager.getInstance().getCurrentVideo() != null) {
                    VideoSessionManager.getInstance().switchCastIconToRequested();
                }

                this.startChild(FinishedState.class);
                return true;
            }
        }
        else if (this.child instanceof FinishedState) {
            this.onFinish();
            return true;
        }

        // Do nothing for other cases
        return true;
    }

    /**
     * Handles config and metadata in either order. Example: config is missing, so a listener is
     * added; metadata arrives first and is stored, but configReady is false; later the listener
     * gets true, sets configReady and, finding videoInfo, starts playback. If config arrives
     * first, the metadata callback sees configReady and starts it instead.
     */
    public final void loadDeeplinkVideo(String deeplink) {
        // Config missing with a listener already pending matches neither branch, so configReady
        // stays false until that listener fires.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configRequested) {
            Logger.d(TAG, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configCommandCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean newConfig) {
                    // A false result goes to onFailure like an error does, but without restarting
                    // the app.
                    if (newConfig) {
                        Logger.d(TAG, "On fetch config");
                        configReady = true;
                        if (videoInfo != null) {
                            startDeeplinkPlayback();
                        }
                    } else {
                        Logger.d(TAG, "Failed to get config on Deeplink");
                        DefaultEntryPointManager.this.onFailure();
                    }
                    // The listener removes itself and clears configRequested on either outcome, so
                    // a later deep link can register again.
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(TAG, String.format("Failed to get config on Deeplink: %s", error.getMessage()));
                    DefaultEntryPointManager.this.onFailure();
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                    restartApp();
                }
            };

            BelsarioContext.getInstance().addListener(configCommandCallback);
            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(TAG,"Config is available");
            configReady = true;
        }

        // Metadata is fetched only when none is held; openDeepLink always clears it first.
        if (videoInfo == null) {
            // 1. Fetch VideoInfo for the appVideoId
            Logger.d(TAG, String.format("[%s] 1. get VideoInfo", deeplink));

            AppVideo fetcher = new AppVideo();
            fetcher.fetchAppVideoWithMetadata(deeplink, new ICommandCallback<AppVideo>() {
                @Override
                public void onSuccess(AppVideo videoInfo) {
                    Logger.d(TAG, String.format("%s 1. got info for %s", deeplink, videoInfo.getTitle()));

                    DefaultEntryPointManager.this.videoInfo = videoInfo;

                    // Only if config is ready, then start deep link playback
                    if (configReady) {
                        startDeeplinkPlayback();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(TAG, String.format("[%s] 1. failed to fetch videoInfo: %s", deeplink, error.getMessage()));

                    // inform platform
                    DefaultEntryPointManager.this.onFailure();
                    restartApp();
                }
            });
        }
    }

    /**
     * Posts to the UI thread because it is reached from asynchronous callbacks; marks the deep
     * link video as requested at position 0 and starts at DeviceRouteState, which
     * checkChildFinished routes as a selection-type child.
     */
    public final void startDeeplinkPlayback() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Starting deeplink");
                MetricsLogger.logEntryPoint(videoInfo, CastUiController.EntryPointStatus.DEEP_LINK);

                VideoSessionManager.getInstance().setRequestedVideo(videoInfo, 0L);

                start();
                startChild(DeviceRouteState.class);
            }
        });
    }
}
