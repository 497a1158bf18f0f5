/*
 * Holds the process-wide UI configuration in static fields. Loading the class creates one card
 * stack manager and runs initialize with the default layouts config. Each later initialize call
 * replaces the configuration, layouts config, workflow manager and layouts factory, but the stack
 * manager stays the same object. getUiStackManager, getInstance and getCardManager all return that
 * one stack manager.
 */
package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.api.uiConfig.UIConfiguration;

public final class UiConfigManager {
    @NonNull public static UIConfiguration uiConfiguration;
    @NonNull public static LayoutsConfig layoutsConfig;
    @NonNull public static UiWorkflowManager workflowManager;
    @NonNull public static UILayoutsFactory layoutsFactory;
    /**
     * Final and assigned once, so whatever state it holds is kept across later initialize calls.
     */
    @NonNull public static final UiStackManager uiStackManager;

    static {
        // Assigned before initialize runs; initialize never reassigns it.
        uiStackManager = new UiStackManager();
        initialize(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
    }

    @NonNull
    public static UIConfiguration getUiConfiguration() {
        return uiConfiguration;
    }

    @NonNull
    public static LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    @NonNull
    public static UiWorkflowManager getWorkflowManager() {
        return workflowManager;

    }

    @NonNull
    public static UILayoutsFactory getLayoutsFactory() {
        return layoutsFactory;
    }

    @NonNull
    public static UiStackManager getUiStackManager() {
        return uiStackManager;
    }

    /**
     * Callers' other names for the card stack.
     */
    @NonNull
    public static UiStackManager getInstance() {
        return uiStackManager;
    }

    @NonNull
    public static UiStackManager getCardManager() {
        return uiStackManager;
    }

    public static void initialize(@NonNull LayoutsConfig layoutsConfig) {
        uiConfiguration = new UIConfiguration();
        UiConfigManager.layoutsConfig = layoutsConfig;
        // The workflow manager and layouts factory are rebuilt from the new config. Any references
        // callers kept from before still point at the old objects.
        workflowManager = new UiWorkflowManager(layoutsConfig);
        layoutsFactory = new UILayoutsFactory(layoutsConfig);
        // A facade made earlier rebuilds its chain, so its layouts layer reads the new config.
        if (SettingsFacade.instance != null) {
            SettingsFacade.instance.reconfigure(ConfigManager.getInstance(), layoutsConfig, BelsarioContext.getInstance().getAppContext());
        }
        // Because the static block calls initialize, SettingsFacade must be usable when this class
        // first loads.
        layoutsFactory.setLayoutContext(SettingsFacade.getInstance());
    }

    @VisibleForTesting
    public static void setWorkflowManager(UiWorkflowManager uiWorkflowManager) {
        // A manager set here lasts only until the next initialize call, which replaces it.
        workflowManager = uiWorkflowManager;
    }
}
