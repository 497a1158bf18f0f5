/*
 * Adds nothing to BelsarioTelevisionView: each constructor hands its arguments to the matching
 * super constructor, so this type behaves exactly like its parent and only its name differs.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The television view of the styleable (theme-driven) cards.
 */
public class StyleableBelsarioTelevisionView extends BelsarioTelevisionView {

    public StyleableBelsarioTelevisionView(Context context) {
        super(context);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
