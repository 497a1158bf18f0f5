/*
 * Holds one fit-centred image view that fills the card's width at its natural height, and c()
 * clears that image and takes the card out of the layout. Nothing in this class makes the card
 * visible again after c().
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The ad's companion banner on the player card.
 */
public class BelsarioCompanionCardView extends FrameLayout {

    public final BelsarioImageView bannerImageView;

    public BelsarioCompanionCardView(Context context) {
        this(context, null);
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bannerImageView = new BelsarioImageView(context);
        bannerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(bannerImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Takes the banner away (the ad is over). */
    public void c() {
        // Dropping the drawable frees the view's reference to the banner bitmap. GONE then gives
        // up the card's space instead of leaving a blank gap.
        bannerImageView.setImageDrawable(null);
        setVisibility(GONE);
    }
}
