/*
 * Holds a screen-device config, a discovered service and a port, and derives from them, once in
 * the constructor, the https URL that getUrl returns; action does nothing.
 */
package com.yourcompany.internal;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class ScreenDeviceUrlCommand<T> extends Command<T> {
    public ScreenDeviceConfig screenDeviceConfig;
    public SsdpInstance serviceInfo;
    public String port;

    /**
     * Cached result of buildUrl; changing the public fields later does not update it until
     * buildUrl is called again.
     */
    @VisibleForTesting
    public String url;

    public ScreenDeviceUrlCommand(ScreenDeviceConfig sdConfig, SsdpInstance serviceInfo, String port) {
        this.screenDeviceConfig = sdConfig;
        this.serviceInfo = serviceInfo;
        this.port = port;
        buildUrl();
    }

    @Override
    public void action(ICommandCallback<T> callback) {
    }

    public String getUrl() {
        return url;
    }

    public void buildUrl() {
        if (isConfigIncomplete()) { // If the config is incomplete, then the URL is empty.
            url = "";
            return;
        }

        url = "https" + "://" + serviceInfo.getIpPrefix() + ":" + this.port;
    }

    public boolean isConfigIncomplete() {
        // A null config, service or port, or an empty app store id or package name, counts as
        // incomplete; an empty port string does not.
        if ((screenDeviceConfig == null) ||
                TextUtils.isEmpty(screenDeviceConfig.mAppStoreId) ||
                TextUtils.isEmpty(screenDeviceConfig.mPackageName) ||
                (serviceInfo == null) ||
                (port == null)) {
            return true;
        }
        return false;
    }

}
