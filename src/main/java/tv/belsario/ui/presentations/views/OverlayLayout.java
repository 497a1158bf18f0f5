package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import tv.belsario.R;

/**
 * An overlay card's frame: content centred at the bottom over a dimmed background; a tap on the
 * background reaches the listener.
 */
public class OverlayLayout extends FrameLayout implements b {

    public final FrameLayout contentContainer;
    public b.a listener;

    public OverlayLayout(Context context) {
        this(context, null);
    }

    public OverlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundResource(R.drawable.vzb_card_background);
        // Taps on the content stay there instead of reaching the background.
        contentContainer.setClickable(true);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** Children declared in XML go into the content area. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            removeViewAt(1);
            contentContainer.addView(child);
        }
    }

    @Override
    public void setListener(b.a listener) {
        this.listener = listener;
    }

    @Override
    public void setContentView(@LayoutRes int layoutId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, contentContainer, true);
    }
}
