/*
 * Stacks a title above a subtitle, both centred horizontally and sized to their text. The getters
 * return the text views themselves for styling. The two set...TextView methods, despite their
 * names, only change each view's text.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import tv.belsario.R;

/**
 * A title above a subtitle.
 */
public class HeaderStackView extends LinearLayout {

    public final BelsarioTextView titleTextView;
    public final BelsarioTextView subTitleTextView;

    public HeaderStackView(Context context) {
        this(context, null);
    }

    public HeaderStackView(Context context, AttributeSet attrs) {
        // XML inflation reaches this path, so the themed style attribute applies unless the layout
        // overrides it.
        this(context, attrs, R.attr.vzb_headerStackViewStyle);
    }

    public HeaderStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Centring applies to each wrap-content child, so short titles and subtitles sit in the
        // middle of the width.
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerTitleStyle);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subTitleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        addView(subTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BelsarioTextView getTitleTextView() {
        return titleTextView;
    }

    public BelsarioTextView getSubTitleTextView() {
        return subTitleTextView;
    }

    public void setTitleTextView(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setSubTitleTextView(CharSequence subTitle) {
        subTitleTextView.setText(subTitle);
    }
}
