/*
 * Fills its area with a dimmed, clickable background and puts one frame, the sheet, at the bottom
 * under a BottomSheetBehavior that starts collapsed at the peek height and can be hidden. A
 * background tap and the sheet reaching the hidden state both call the listener's h(), so the
 * listener can be reached by either path. Content enters the sheet either as XML children moved in
 * after inflation or through setContentView, which replaces whatever the sheet holds.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import tv.belsario.R;

/**
 * An overlay card's frame that holds the content in a bottom sheet over a dimmed background. A
 * tap on the background or hiding the sheet reaches the listener.
 */
public class BottomSheetLayout extends CoordinatorLayout implements b {

    public final FrameLayout sheet;
    public final BottomSheetBehavior<FrameLayout> behavior;
    public b.a listener;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.color.vzb_overlay_background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.h();
                }
            }
        });
        sheet = new FrameLayout(context);
        sheet.setBackgroundResource(R.drawable.vzb_card_background);
        // A clickable sheet consumes its own taps, so touches on the content do not fall through
        // to the background's click listener.
        sheet.setClickable(true);
        behavior = new BottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.setPeekHeight(getResources().getDimensionPixelSize(R.dimen.vzb_bottom_sheet_peek_height));
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN && listener != null) {
                    listener.h();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The behavior can move the sheet only because it is attached through CoordinatorLayout
        // params to a direct child.
        params.setBehavior(behavior);
        addView(sheet, params);
    }

    /** Children declared in XML go into the sheet. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The sheet was added in the constructor, so it stays at index 0. Each pass moves the
        // child now at index 1. For example, with two XML children the first pass moves the first
        // one, and the second slides down to index 1 for the next pass.
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            removeViewAt(1);
            sheet.addView(child);
        }
    }

    @Override
    public void setListener(b.a listener) {
        this.listener = listener;
    }

    @Override
    public void setContentView(@LayoutRes int layoutId) {
        sheet.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, sheet, true);
    }

    /** Adds a callback for the sheet's state changes. */
    public void a(BottomSheetBehavior.BottomSheetCallback callback) {
        behavior.addBottomSheetCallback(callback);
    }
}
