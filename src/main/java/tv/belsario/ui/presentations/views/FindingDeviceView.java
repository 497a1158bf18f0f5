/*
 * Stacks a header, a spinner that runs without a progress value and an action row vertically, each
 * as wide as the view and as tall as its content. The three are built once in the widest
 * constructor and exposed as final fields; the header and action row also have getters for callers
 * that fill them in.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The finding-device card's content: a header, a spinner and the action row.
 */
public class FindingDeviceView extends LinearLayout {

    public final HeaderStackView headerStackView;
    public final ProgressBar progressBar;
    public final ActionControlsView actionControlsView;

    public FindingDeviceView(Context context) {
        this(context, null);
    }

    public FindingDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindingDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        headerStackView = new HeaderStackView(context);
        addView(headerStackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        // Indeterminate, so the spinner animates without any progress value; none is set anywhere
        // here.
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        actionControlsView = new ActionControlsView(context);
        addView(actionControlsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }
}
