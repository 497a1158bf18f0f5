/*
 * Builds and holds the current CastUiController, whose class is resolved by a WorkflowClassMapper
 * over the layouts config. createEntryPointManager creates the resolved class by reflection and
 * stores it as the current manager, falling back to DefaultEntryPointManager when construction
 * fails. The stored manager's launcher is the current PlaybackSession, and the entry point status
 * is read from it. getEntryPointState instead reaches the launcher through a given state's own
 * root.
 */
package com.yourcompany.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class UiWorkflowManager {

    public static final String TAG = "UIWorkflowManager";

    // Lazily created from the layouts config
    public WorkflowClassMapper classResolver;
    public CastUiController entryPointManager;
    public LayoutsConfig layoutsConfig;

    public UiWorkflowManager() {
    }

    public UiWorkflowManager(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    public Class resolveClass(Class baseClass) {
        // The mapper is built on first use with whatever layoutsConfig holds at that moment, which
        // is null after the no-argument constructor. Later changes to the field do not rebuild it.
        if (classResolver == null) {
            classResolver =
                    new WorkflowClassMapper(this.layoutsConfig);
        }

        return classResolver.resolveClass(baseClass);
    }

    /**
     * Creates an entry point manager from the resolved class, falling back to the default one
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    public CastUiController createEntryPointManager() {
        Class entryPointManagerClz = resolveClass(CastUiController.class);
        CastUiController entryPointManager = null;
        try {
            // Needs a public no-argument constructor; each of the four reflective failures below
            // is printed and leaves entryPointManager null.
            entryPointManager = (CastUiController) entryPointManagerClz.getConstructor().newInstance();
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
            // The assignment stores the new manager as current, replacing any previous one, and
            // returns it.
            return this.entryPointManager = entryPointManager;
        } else {
            Logger.e(TAG, "Error constructing CastUiController");
            return this.entryPointManager = new DefaultEntryPointManager();
        }
    }

    /**
     * Stops the current entry point manager's states when it runs Smart Help; any other flow goes on.
     */
    public void stopSmartHelp(@NonNull Activity activity) {
        // Only a current manager whose launcher reports SMART_HELP is stopped.
        if (entryPointManager != null
                && entryPointManager.getLauncher().getEntryPoint() == CastUiController.EntryPointStatus.SMART_HELP) {
            Logger.d(TAG, "Stopping Smart Help");
            entryPointManager.stop();
        }
    }

    @Nullable
    public CastUiController getEntryPointManager() {
        return entryPointManager;
    }

    @VisibleForTesting
    public void setEntryPointManager(@Nullable CastUiController entryPointManager) {
        this.entryPointManager = entryPointManager;
    }

    @NonNull
    public PlaybackSession getEntryPointState(@NonNull StateNode state) {
        // Requires the state's root to be an CastUiController; any other root throws
        // ClassCastException.
        return ((CastUiController) state.getRoot()).getLauncher();
    }

    @Nullable
    public PlaybackSession getCurrentEntryPointState() {
        PlaybackSession entryPointState = null;
        // Null when no manager has been created or set.
        if (entryPointManager != null) {
            entryPointState = entryPointManager.getLauncher();
        }
        return entryPointState;
    }

    @NonNull
    public CastUiController.EntryPointStatus getEntryPointStatus() {
        // Falls back to UNKNOWN when there is no current manager.
        CastUiController.EntryPointStatus entryPointStatus = CastUiController.EntryPointStatus.UNKNOWN;
        PlaybackSession entryPointState = getCurrentEntryPointState();
        if (entryPointState != null) {
            entryPointStatus = entryPointState.getEntryPoint();
        }
        return entryPointStatus;
    }
}
