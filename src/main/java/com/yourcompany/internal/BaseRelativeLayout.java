package com.yourcompany.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * A status overlay driven by the TV's video status: each message goes to handleVideoStatus,
 * and the view shows itself while that reports the message handled, and hides otherwise.
 */
public abstract class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Updates the view for the message and shows it when it has something to show.
     *
     * @return whether the view is showing the message
     */
    public boolean onVideoStatus(VideoStatusMessage message) {
        boolean handled = message != null && handleVideoStatus(message);
        setVisibility(handled ? VISIBLE : GONE);
        return handled;
    }

    /**
     * @return true when this view shows something for the message
     */
    public abstract boolean handleVideoStatus(VideoStatusMessage message);
}
