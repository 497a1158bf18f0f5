package com.yourcompany.internal;

/**
 * The innermost layer of the settings chain (SettingsFacade.createDelegate): the SDK's own
 * defaults, which the layouts config and the cloud config layers above it may override. Settings
 * it does not name keep ForwardingCastUiConfig's defaults.
 */
public class BaseConfigLayer extends ForwardingCastUiConfig {

    public BaseConfigLayer() {
        super(null);
    }

    /**
     * Launching the app on the chosen TV is on unless a layer above turns it off.
     */
    @Override
    public boolean isLaunchEnabled() {
        return true;
    }
}
