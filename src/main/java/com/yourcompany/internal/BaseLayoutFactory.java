package com.yourcompany.internal;

import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * Base of the card factories: each one builds the card for a requested contract class name from
 * the layouts config it was made with. UILayoutsFactory picks the factory and hands on the strings
 * source (layoutContext) it holds.
 */
public abstract class BaseLayoutFactory {

    public final LayoutsConfig layoutsConfig;
    public UiConfigAccessor layoutContext;

    public BaseLayoutFactory(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public void setLayoutContext(UiConfigAccessor layoutContext) {
        this.layoutContext = layoutContext;
    }

    @Nullable
    public abstract ResultCallback2 createLayout(String className);
}
