/*
 * Base for card fragments: it logs each lifecycle step, keeps its instance across configuration
 * changes and holds a controller that is told when the fragment is destroyed. onCreateAnimator
 * also sets action bar visibility from the card stack. The bar is hidden when the top card is an
 * OverlayFragment, or when the stack is empty and this fragment is one; otherwise it is shown.
 * With an animation that choice waits for the animation's end; without one it is made at once.
 * Reads and writes of the controller are synchronized on the fragment.
 */
package com.yourcompany.internal;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import tv.belsario.api.RemoteActivity;
import tv.belsario.utils.Logger;

public class BaseFragment<CONTROLLER extends CardDismissListener> extends Fragment {

    // constants

    public final String TAG = getClass().getSimpleName();

    // members

    public CONTROLLER controller;

    // public methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(TAG, "In onAttach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(TAG, "In onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "In onCreate");

        // Keeps this fragment object, and so its controller field, across activity recreation on
        // configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(TAG, "In onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(TAG, "In onViewCreated");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Logger.v(TAG, "In onCreateAnimator");

        Animator animator = null;
        try {
            // A resource ID with no animator behind it throws NotFoundException; the catch leaves
            // animator null, which takes the immediate branch below.
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        } catch (Resources.NotFoundException e) {
            // No animator resource; handled as "no animation" below
        }

        if (animator != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationEnd()");
                    // Reading the stack only at animation end means the bar changes after the card
                    // has finished moving.
                    Fragment topFragment = UiConfigManager.getUiStackManager().getTopCard();
                    // BaseFragment.this is needed because plain this would be the listener; the
                    // check is about the fragment whose transition is ending.
                    if (topFragment instanceof OverlayFragment ||
                            (topFragment == null && BaseFragment.this instanceof OverlayFragment)) {
                        hideActionBar();

                    } else {
                        showActionBar();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            Logger.v("BaseFragment", "No animation");
            Fragment topFragment = UiConfigManager.getUiStackManager().getTopCard();
            // Same rule as on animation end, applied right away.
            if (topFragment instanceof OverlayFragment ||
                    (topFragment == null && this instanceof OverlayFragment)) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }
        // A null return leaves the transition without an animator.
        return animator;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(TAG, "In onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(TAG, "In onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(TAG, "In onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(TAG, "In onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(TAG, "In onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(TAG, "In onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(TAG, "In onDestroy");

        // Locks together with setController and getController, so the controller seen here is the
        // latest one set; nothing is notified when none was set.
        synchronized (this) {
            if (controller != null) {
                controller.cardWasDismissed(this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(TAG, "In onDetach");
    }

    public void setController(@NonNull CONTROLLER controller) {
        // Stored under the fragment's lock so onDestroy reads a fully set value.
        synchronized (this) {
            this.controller = controller;
        }
    }

    /**
     * ResultCallback2's hand-over: the controller (the card's dismiss listener) comes in here.
     */
    public void onSuccess2(CONTROLLER controller) {
        setController(controller);
    }

    public @Nullable
    CONTROLLER getController() {
        synchronized (this) {
            return controller;
        }
    }

    /**
     * Only ever hides: true does nothing, and false hides the bar only when a support action bar
     * exists and is showing.
     */
    public void enableActionBar(boolean enable) {
        Logger.v("BaseFragment", " enableActionBar " + enable);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (!enable && actionBar.isShowing()) {
                hideActionBar();
            }

        }
    }

    public void showActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Shows the message as a short toast on the UI thread; when the fragment has no activity, the
     * message is dropped.
     */
    public void onFailure2(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void registerFragment() {
        // Only cards (fragments that implement ResultCallback2) are taken off the card stack.
        if (this instanceof ResultCallback2) {
            UiConfigManager.getUiStackManager().removeCard((ResultCallback2) this);
        }
    }

    /**
     * Drops the runnable when the fragment is not attached, since there is no activity to post it
     * to.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The primary controller is the ServiceLocator's current device.
     */
    public Device getPrimaryController() {
        return ServiceLocator.getInstance().getCurrentDevice();
    }

    /**
     * The secondary controller is the ServiceLocator's pending device.
     */
    public Device getSecondaryController() {
        return ServiceLocator.getInstance().getPendingDevice();
    }

    public final void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Yields the support action bar only when the host is a RemoteActivity. Any other host, or
     * none, gives null, which every caller in this class treats as nothing to do.
     */
    public final @Nullable
    ActionBar getActionBar() {
        ActionBar actionBar = null;
        Activity activity = getActivity();
        if (activity instanceof RemoteActivity) {
            actionBar = ((RemoteActivity) activity).getSupportActionBar();
        }
        return actionBar;
    }
}
