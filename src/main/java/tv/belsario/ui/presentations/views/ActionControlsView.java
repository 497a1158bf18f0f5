/*
 * Builds a horizontal, centred row that holds one confirm button and lets callers switch that
 * button between stretching across the row and keeping its own width. The button starts at
 * wrap-content width, which matches the initial layoutOption of LAYOUT_OPTION_CENTERED.
 * setLayoutOption then rewrites the button's LinearLayout params in place.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The card's action row: one confirm button. Layout option 0 stretches the button across the
 * card; any other value keeps it at its own width, centred.
 */
public class ActionControlsView extends LinearLayout {

    public static final int LAYOUT_OPTION_FULL_WIDTH = 0;
    public static final int LAYOUT_OPTION_CENTERED = 1;

    public final BelsarioButton confirmActionButton;
    public int layoutOption = LAYOUT_OPTION_CENTERED;

    public ActionControlsView(Context context) {
        this(context, null);
    }

    public ActionControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        confirmActionButton = new BelsarioButton(context);
        addView(confirmActionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BelsarioButton getConfirmActionButton() {
        return confirmActionButton;
    }

    public int getLayoutOption() {
        return layoutOption;
    }

    public void setLayoutOption(int option) {
        layoutOption = option;
        LayoutParams params = (LayoutParams) confirmActionButton.getLayoutParams();
        // Width 0 with weight 1 makes the button take all of the row's spare width, because it is
        // the only child. Any other option, such as 1 or 7, gives wrap-content with weight 0.
        params.width = option == LAYOUT_OPTION_FULL_WIDTH ? 0 : LayoutParams.WRAP_CONTENT;
        params.weight = option == LAYOUT_OPTION_FULL_WIDTH ? 1f : 0f;
        // Setting the params back is what makes the button request a new layout; editing the
        // object alone would not trigger one.
        confirmActionButton.setLayoutParams(params);
    }
}
