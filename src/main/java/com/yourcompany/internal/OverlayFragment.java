/*
 * Inflates a fixed overlay layout and wires its optional overlay view and required close button to
 * a shared dismissal path. A close tap and the b.a callback h both end in dismissWithReason, which
 * calls registerFragment and then logs the reason under the subclass's screen name. When the
 * overlay is a BottomSheetLayout, setupBottomSheet forwards sheet state changes to c, which
 * subclasses may override.
 */
package com.yourcompany.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BottomSheetLayout;
import tv.belsario.ui.presentations.views.b;

/**
 * Base fragment for showing overlays
 */
public abstract class OverlayFragment<CONTROLLER extends CardDismissListener>
        extends BaseFragment<CONTROLLER>
        implements b.a {

    /**
     * Looked up in onViewCreated; the layout must contain vzb_content_dismiss, since the button is
     * used without a null check.
     */
    public AppCompatImageView closeButton;
    /**
     * Null when the layout has no vzb_overlay_layout, and every use below checks for that.
     */
    public b overlayLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View rootContainer = inflater.inflate(R.layout.vzb_fragment_overlay, container, false);
        return rootContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // Always disable action bar for overlays, before the base class sets up the view
        enableActionBar(false);

        super.onViewCreated(view, savedInstanceState);

        // There may be screens which do not show a custom overlay.
        // Overlay view is optional!
        overlayLayout = view.findViewById(R.id.vzb_overlay_layout);
        if (overlayLayout != null) {
            ((View) overlayLayout).setTag("overlay_layout");
            overlayLayout.setListener(this);
        }

        closeButton = view.findViewById(R.id.vzb_content_dismiss);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithReason("USER_TAPPED_ON_CLOSE");
            }
        });
    }

    public void dismissWithReason(String reason) {
        // registerFragment runs first and the metrics event second; an override of trackEvent
        // still runs after registerFragment.
        registerFragment();
        trackEvent(reason);
    }

    // ======================================================================================
    // Helpers - metrics
    // ======================================================================================

    /**
     * Method allowing sub-classes to override metrics tracking.
     *
     * @param reason The reason for triggering a metrics event
     */
    public void trackEvent(String reason) {
        // Sends the screen name and reason with a null third argument; subclasses can replace this
        // to change or suppress tracking.
        MetricsLogger.log(getScreenName(), reason, null);
    }

    /**
     * Mandatory method for sub-classes to provide the screen name
     */
    public abstract String getScreenName();

    // ======================================================================================
    // Fragment Lifecycle Events
    // ======================================================================================

    @Override
    public void onDestroy() {
        if (overlayLayout != null) {
            // Clearing the listener on destroy keeps the overlay view from calling back into a
            // destroyed fragment.
            overlayLayout.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void h() {
        // This b.a callback routes into the same dismissal path as the close button, with its own
        // reason.
        dismissWithReason("USER_TAPPED_ON_SCREEN");
    }

    // ======================================================================================
    // Bottom sheet specific methods
    // ======================================================================================

    public void setOverlayLayoutId(@LayoutRes int contentViewId) {
        // A no-op when there is no overlay view.
        if (overlayLayout != null) {
            overlayLayout.setContentView(contentViewId);
        }
    }

    public boolean setupBottomSheet() {
        // Returns true only when the overlay is a BottomSheetLayout; a null or other overlay
        // registers nothing, and onSlide is ignored.
        if (overlayLayout instanceof BottomSheetLayout) {
            ((BottomSheetLayout)overlayLayout)
                    .a(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    c(newState);
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
            });
            return true;
        }
        return false;
    }

    @Override
    public void c(int bottomSheetState) { }
}
