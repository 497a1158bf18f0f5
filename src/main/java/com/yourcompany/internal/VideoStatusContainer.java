/*
 * Layout that stacks a content status view and an ad status view over each other and forwards
 * every video status message to both, leaving each child to decide what to show. Every constructor
 * ends in initViews, so both children exist before any message arrives.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusContainer extends BaseRelativeLayout {

    public BaseRelativeLayout adStatusView;
    public BaseRelativeLayout contentStatusView;

    public VideoStatusContainer(Context context) {
        this(context, null);
    }

    public VideoStatusContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStatusContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Only callable on API 21 and above, because the four-argument superclass constructor requires
     * it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Both children fill the container and start hidden. The ad view is added second, so it is
        // drawn above the content view wherever both are visible.
        contentStatusView = new ContentStatusView(context, attrs, R.attr.vzb_contentStatusViewStyle);
        contentStatusView.setVisibility(GONE);
        this.addView(contentStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        adStatusView = new AdStatusView(context, attrs, R.attr.vzb_adStatusViewStyle);
        adStatusView.setVisibility(GONE);
        this.addView(adStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean handleVideoStatus(VideoStatusMessage videoStatusMessage) {
        // The content view gets the message first, and true is returned whatever the children do.
        contentStatusView.onVideoStatus(videoStatusMessage);
        adStatusView.onVideoStatus(videoStatusMessage);
        return true;
    }

}
