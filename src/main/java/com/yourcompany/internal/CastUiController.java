/*
 * Records on one PlaybackSession which entry point started a cast flow, plus any help options,
 * play options or request that came with it. Each show, play or open method overwrites the entry
 * point on that same session, so the last call wins. restartApp relaunches the app's own launch
 * intent from the activity the card manager reports as presented, clearing the task stack.
 */
package com.yourcompany.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;

public class CastUiController extends ResumableSession {

    /**
     * Single session shared by every entry method and returned by getLauncher; it is final, so
     * callers always see the same instance.
     */
    public final PlaybackSession launcher = new PlaybackSession();

    public CastUiController(StateNode n) {
        super(n);
    }

    public void showSmartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        launcher.setEntryPoint(EntryPointStatus.SMART_HELP);
        launcher.setHelpOptions(options);
    }

    public void showCastIcon(Activity activity){
        launcher.setEntryPoint(EntryPointStatus.CAST_ICON);
    }

    public void showCastBar(Activity activity){
        launcher.setEntryPoint(EntryPointStatus.CAST_BAR);
    }

    /**
     * The entry point, play options and request are all written to the same session, so
     * getLauncher then returns a SMART_PLAY session carrying both values.
     */
    public void playSmart(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions playOptions){
        launcher.setEntryPoint(EntryPointStatus.SMART_PLAY);
        launcher.setPlayOptions(playOptions);
        launcher.setRequest(belsarioRequest);
    }

    public void openDeepLink(String deeplinkUrl, Activity activity){
        launcher.setEntryPoint(EntryPointStatus.DEEP_LINK);
    }

    public void onDeviceConnected(@NonNull final Device d) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void restartApp(){
        // Nothing happens when no activity is presented, because the relaunch intent has to be
        // started from an existing activity.
        final Activity curActivity = UiConfigManager.getCardManager().getPresentedActivity();
        if (curActivity != null) {
            Context context = BelsarioContext.getInstance().getAppContext();
            PackageManager pm = context.getPackageManager();
            // Start default (launch app) intent for the package with the CLEAR_TASK flag so that
            // anything currently on the activity stack is cleared.
            final Intent intent = pm.getLaunchIntentForPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            curActivity.startActivity(intent);
        }
    }

    @NonNull
    public PlaybackSession getLauncher() {
        return launcher;
    }

    /**
     * Tags how the flow was entered; of these values, this class itself sets only SMART_HELP,
     * CAST_ICON, CAST_BAR, SMART_PLAY and DEEP_LINK.
     */
    public enum EntryPointStatus{
        SMART_HELP,
        SELECT_DEVICE,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        UNKNOWN
    }
}
