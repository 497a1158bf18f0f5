/*
 * Shows a centered text label that fills with the ad label from SettingsFacade when a video status
 * message reports PAUSED_BY_AD, and reports every other status as not handled by returning false.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioTextView;

/**
 * Shows the configured ad label while the TV pauses the video for an ad.
 */
public class AdStatusView extends BaseRelativeLayout {

    public BelsarioTextView adLabel;

    public AdStatusView(Context context) {
        this(context, null);
    }

    public AdStatusView(Context context, AttributeSet attrs) {
        // Passes vzb_adStatusViewStyle as the default style attribute, so the theme can style this
        // view when the layout sets no style.
        this(context, attrs, tv.belsario.R.attr.vzb_adStatusViewStyle);
    }

    public AdStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        adLabel = new BelsarioTextView(context);
        addView(adLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean handleVideoStatus(VideoStatusMessage message) {
        // Comparing from the constant side makes a null status simply not match; other statuses
        // leave the label's current text unchanged.
        if ("PAUSED_BY_AD".equals(message.getVideoStatus())) {
            adLabel.setText(SettingsFacade.getInstance().getAdLabel());
            return true;
        }
        return false;
    }
}
