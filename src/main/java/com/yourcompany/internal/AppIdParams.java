package com.yourcompany.internal;

import java.util.HashMap;

/**
 * Launch params holding the app ID from the controller's ConfigManager, for an app launch via DIAL.
 * It is a hash map so that it can be passed to DialApp.launch().
 */
public class AppIdParams extends HashMap<String, String> {

    public final AppStatusCallback statusCallback;

    public AppIdParams(AppStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        // The app id is read from the controller's config once, at construction.
        put("appid", XboxOneController.getConfigManager(statusCallback.controller).getAppID());
    }

}
