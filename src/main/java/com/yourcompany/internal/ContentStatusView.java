/*
 * Shows a loading label that fills its parent and changes its text in response to video status
 * messages. Every constructor leads to initViews, which inflates the layout into this view and
 * finds the label. handleVideoStatus then sets "Buffering" or "Loading" and returns whether it
 * handled the message.
 */
package com.yourcompany.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class ContentStatusView extends BaseRelativeLayout {

    public BelsarioTextView loadingLabel;

    public ContentStatusView(Context context) {
        this(context, null);
    }

    public ContentStatusView(Context context, AttributeSet attrs) {
        // Passes the default style attribute so a theme can style this view without an explicit
        // style.
        this(context, attrs, R.attr.vzb_contentStatusViewStyle);
    }

    public ContentStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    /**
     * Only available from API 21, where the View constructor takes a default style resource.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_content_status, this);

        ViewGroup loadingContainer = (ViewGroup) findViewById(R.id.vzb_player_loadingContainer);
        // Forces the container to fill this view in both directions, whatever size the inflated
        // layout declares.
        loadingContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        loadingContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        loadingLabel = (BelsarioTextView) findViewById(R.id.player_loadingLabel);
    }

    @Override
    public boolean handleVideoStatus(VideoStatusMessage message) {

        // Putting the constant first means a null status simply fails the check; any status other
        // than these two returns false and leaves the label text unchanged.
        if("BUFFERING".equals(message.getVideoStatus())) {
            loadingLabel.setText("Buffering");
            return true;
        } else if ("LOADING".equals(message.getVideoStatus())) {
            loadingLabel.setText("Loading");
            return true;
        }
        return false;
    }


}
