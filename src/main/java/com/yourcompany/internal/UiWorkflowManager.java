package com.yourcompany.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class UiWorkflowManager {

    public static final String TAG = "UIWorkflowManager";

    // Lazily created from the layouts config
    public ClassResolver classResolver;
    public EntryPointManager entryPointManager;
    public LayoutsConfig layoutsConfig;

    public UiWorkflowManager() {
    }

    public UiWorkflowManager(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class baseClass) {
        // The resolver is built once from layoutsConfig as it is then; later changes to
        // layoutsConfig do not reach it.
        if (classResolver == null) {
            classResolver =
                    new ClassResolver(this.layoutsConfig);
        }

        return classResolver.resolveClass(baseClass);
    }

    /**
     * Creates an entry point manager from the resolved class, falling back to the default one
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public EntryPointManager createEntryPointManager() {
        // The resolved class needs a public no-argument constructor. If reflection fails, the
        // error is printed and DefaultEntryPointManager is used.
        Class entryPointManagerClz = resolveClass(EntryPointManager.class);
        EntryPointManager entryPointManager = null;
        try {
            entryPointManager = (EntryPointManager) entryPointManagerClz.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Logger.v(TAG, "Setting LastEntryPointManager");

        if (entryPointManager != null) {
            // Each call replaces the stored manager, even when one already exists.
            return this.entryPointManager = entryPointManager;
        } else {
            Logger.e(TAG, "Error constructing EntryPointManager");
            return this.entryPointManager = new DefaultEntryPointManager();
        }
    }

    @Nullable
    public EntryPointManager getEntryPointManager() {
        return entryPointManager;
    }

    @VisibleForTesting
    public void setEntryPointManager(@Nullable EntryPointManager entryPointManager) {
        this.entryPointManager = entryPointManager;
    }

    @NonNull
    public EntryPointState getEntryPointState(@NonNull State state) {
        // Requires the state's root to be an EntryPointManager; any other root throws
        // ClassCastException.
        return ((EntryPointManager) state.getRoot()).getEntryPointState();
    }

    @Nullable
    public EntryPointState getCurrentEntryPointState() {
        EntryPointState entryPointState = null;
        if (entryPointManager != null) {
            entryPointState = entryPointManager.getEntryPointState();
        }
        return entryPointState;
    }

    @NonNull
    public EntryPointManager.EntryPointStatus getEntryPointStatus() {
        // UNKNOWN when no manager has been created or it has no state yet.
        EntryPointManager.EntryPointStatus entryPointStatus = EntryPointManager.EntryPointStatus.UNKNOWN;
        EntryPointState entryPointState = getCurrentEntryPointState();
        if (entryPointState != null) {
            entryPointStatus = entryPointState.getStatus();
        }
        return entryPointStatus;
    }
}
