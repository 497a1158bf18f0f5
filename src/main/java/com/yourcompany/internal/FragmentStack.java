/*
 * Tracks the fragments added to an activity's container with an in-memory stack. Pushing adds the
 * fragment to the container, hides the previous top and pushes the new one. Popping removes the
 * top and shows the one beneath it. removeFragment and resetStack drop fragments from both the
 * stack and the fragment manager. Transactions are committed with state loss allowed, and only
 * when the activity passes isActivityAlive. In showFragment, popFragment and removeFragment, the
 * stack is updated whether or not that check passes. Visibility changes are posted through
 * AsyncManager.runOnUI.
 */
package com.yourcompany.internal;

import android.os.Build;
import android.view.View;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class FragmentStack {
    public static final String TAG = "ud";
    public final Stack<Fragment> fragments;

    public FragmentStack() {
        this.fragments = new Stack<Fragment>();
    }


    public int getStackSize() {
        return fragments.size();
    }

    /**
     *
     * @return - returns Null is stack is empty
     */
    @Nullable
    public Fragment peekTop() {
        // Stack.peek throws EmptyStackException on an empty stack, and catching it is what turns
        // that case into the null return.
        try {
            return fragments.peek();
        } catch (Exception weIgnore) {}
        return null;
    }

    public void pushFragment3(@NonNull FragmentActivity activity,
                             @NonNull Fragment newFragment) {
        // Same as pushFragment2 with clear set to false, so earlier fragments stay on the stack
        // beneath the new one.
        pushFragment2(activity, newFragment, false);
    }

    /**
     *
     * @param clear - if true, stack is cleared of prior fragments, and we're setting fragment as base of stack
     */
    public void pushFragment2(@NonNull FragmentActivity activity,
                             @NonNull Fragment newFragment,
                             boolean clear) {
        showFragment(activity, newFragment, 0, clear);
    }

    public void showFragment(@NonNull FragmentActivity activity,
                             @NonNull Fragment newFragment,
                             @AnimatorRes int inAnimation,
                             boolean clear) {
        if (isActivityAlive(activity)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vzb_fragment_container, newFragment, newFragment.getClass().getSimpleName());

            if (clear) {
                for (Fragment f : fragments) {
                }

                // Clearing empties only the in-memory stack; this transaction adds the new
                // fragment and removes nothing.
                fragments.clear();
            }

            transaction.commitAllowingStateLoss();
        }


        // Hide the previous top fragment before pushing the new one
        setFragmentVisibility(peekTop(), View.GONE);
        // When clear emptied the stack above, peekTop returned null and nothing was hidden, so the
        // new fragment becomes the only entry.
        fragments.add(newFragment);

        UiConfigManager.getUiStackManager().pruneMarkedCards();


        logStack(String.format("pushFragment(%s)", newFragment.getClass().getSimpleName()));
    }

    public void popFragment() {
        if (fragments.size() > 0) {
            Fragment fragment = fragments.pop();
            // The new top is read after the pop, so the fragment just beneath the removed one is
            // the one made visible again.
            Fragment topFrag = peekTop();
            // The activity comes from the popped fragment; if that fragment is detached this is
            // null, and only the stack changes.
            FragmentActivity activity = fragment.getActivity();
            if (isActivityAlive(activity)) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                setFragmentVisibility(topFrag, View.VISIBLE);
                transaction.commitAllowingStateLoss();
            }
        }

        logStack("popFragment");
    }

    public void removeFragment(@NonNull final Fragment fragment) {
        // Works at any depth in the stack; the visibility of the remaining fragments is left as it
        // was.
        fragments.remove(fragment);
        FragmentActivity activity = fragment.getActivity();
        if (isActivityAlive(activity)) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment).commitAllowingStateLoss();
        }


        logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }

    public void resetStack(FragmentActivity activity) {
        if (isActivityAlive(activity)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Iterator<Fragment> itr = fragments.iterator();
            while (itr.hasNext()) {
                Fragment frag = itr.next();
                // Only fragments attached to the given activity are removed, so entries belonging
                // to other activities stay on the stack.
                if (activity.equals(frag.getActivity())) {
                    transaction.remove(frag);

                    try {
                        // Removal goes through the iterator so the loop does not fail with
                        // ConcurrentModificationException.
                        itr.remove();
                    } catch (Exception e) {
                        Logger.w(TAG, e.getLocalizedMessage());
                    }
                }
            }

            transaction.commitAllowingStateLoss();
        }

        logStack("Reset stack");
    }

    public void clearStack() {
        fragments.clear();
    }

    public final boolean isActivityAlive(@Nullable FragmentActivity activity) {
        // Activity.isDestroyed exists only from API level 17 (JELLY_BEAN_MR1), so older versions
        // skip that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null
                    && !activity.isFinishing()
                    && !activity.isDestroyed()
                    && !activity.isChangingConfigurations();
        }
        else {
            return activity != null
                    && !activity.isFinishing()
                    && !activity.isChangingConfigurations();
        }
    }

    public final void setFragmentVisibility(@Nullable final Fragment fragment, final int visibility) {
        if (fragment != null) {
            final View view = fragment.getView();
            if (view != null) {
                // The view is looked up when this method is called, while setVisibility runs later
                // inside the Runnable handed to AsyncManager.runOnUI.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visibility);
                    }
                });
            }
        }
    }

    public final void logStack(String msg) {
        StringBuilder sb = new StringBuilder()
            .append("\n")
            .append("* ----------------------------------------\n")
            .append(String.format("* Fragment Stack: %s\n", msg))
            .append("* ----------------------------------------\n");
        if (fragments.isEmpty()) {
            sb.append("* EMPTY\n");
        }
        // Prints from the top (highest index) down to index 0; for example, with two fragments it
        // prints [1] and then [0].
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            sb.append(String.format("* [%d] %s\n", i , fragment != null ? fragment.getClass().getSimpleName() : "NULL"));
        }
        sb.append("* ----------------------------------------\n");
        Logger.d(TAG, sb.toString());
    }
}
