/*
 * Adds nothing to BelsarioTVBundle: each constructor hands its arguments straight to the matching
 * super constructor, so only the distinct type sets it apart.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The television-and-phone picture of the styleable (theme-driven) cards.
 */
public class StyleableBelsarioTVBundle extends BelsarioTVBundle {

    public StyleableBelsarioTVBundle(Context context) {
        super(context);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
