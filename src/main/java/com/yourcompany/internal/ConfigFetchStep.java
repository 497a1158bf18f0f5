/*
 * Decides at start whether to wait for remote config. If config came from the service, the step
 * finishes at once. If fetching never started or failed, it selects the phone device and finishes.
 * If a fetch is in progress, it waits up to MAX_WAIT_SECONDS of total fetch time through a
 * ConfigFetchTimeout whose outcome arrives in onConfigFetched. Back, dismiss and cancel stop any
 * pending waiter before deferring to the superclass.
 */
package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Logger;

public class ConfigFetchStep extends ResumableSession implements ConfigFetchListener{


    public static final Integer MAX_WAIT_SECONDS = 2;
    /**
     * Set only when start chose to wait and null otherwise, which is why each exit handler checks
     * it before calling stop.
     */
    public ConfigFetchTimeout configWaiter;


    public ConfigFetchStep(StateNode parent) {
        super(parent);
    }

    @Override
    public boolean start(StateNode topmostState) {

        if (!super.start(topmostState)) {
            return false;
        }

        ConfigMode mode = ConfigManager.getInstance().getConfigMode();

        //Config is already fetched from config Service ,
        // no need for additional trial
        if(mode != null && mode.equals(ConfigMode.CONFIG_SERVICE_MODE)){
            Logger.v(TAG,"Invoking onFinish as config is already fetched");
            onFinish();
            return true;
        }

        //Config fetch not started or no config: finish immediately with the default device
        if(mode != null && (mode.equals(ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE)
                    || mode.equals(ConfigMode.NO_CONFIG_MODE))){
            Logger.v(TAG,"Invoking PlayOnPhone as config fetch not started or config fetch failed");
            finishWithDefault();
            return true;
        }

        if(mode != null && mode.equals(ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE)) {

            Long timeSinceConfigFetchStarted = ConfigManager.getInstance().timeSinceConfigFetchStartedInSeconds();
            // Counts from when the fetch began, not from now. If the fetch started 1 s ago, 2 - 1
            // = 1 s is left; at 2 s or more the remainder is 0 or negative and the step falls
            // through to finishWithDefault.
            long timeRemaining = MAX_WAIT_SECONDS - timeSinceConfigFetchStarted;

            if (timeRemaining > 0) {

                Logger.v(TAG, "Wait for config fetch to be completed remainingTime = " + timeRemaining);

                configWaiter = new ConfigFetchTimeout(this);
                configWaiter.start(timeRemaining);

                // Returns without finishing, so the step stays open until onConfigFetched arrives.
                return true;
            }
        }
        // If Config Waiter time is ended , post FinishedState with default() device
        Logger.v(TAG,"Invoking onFinish if config waiter time ended");
        finishWithDefault();
        return true;
    }


    @Override
    public boolean onBackPressed(){
        if( configWaiter != null ){
            configWaiter.stop();
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onDismiss() {
        if( configWaiter != null ){
            configWaiter.stop();
        }
        return super.onDismiss();
    }

    @Override
    public boolean onCancel() {
        if( configWaiter != null ){
            configWaiter.stop();
        }
        return super.onCancel();
    }

    @Override
    public void onConfigFetched(boolean isSuccess) {
        Logger.v(TAG,"Invoking onFinish as config waiter completed isSuccess = " + isSuccess);
        // Success finishes normally; failure falls back to the phone device, the same as when the
        // fetch never started.
        if(isSuccess){
            onFinish();
        }
        else{
            finishWithDefault();
        }
    }

    /**
     * Picks the phone as the target device and ends the flow with FinishedState instead of a plain
     * onFinish().
     */
    public final void finishWithDefault(){

        ServiceLocator.getInstance().selectDevice(Device.getPhoneDevice());
        onFinish(new FinishedState(this));
    }
}
