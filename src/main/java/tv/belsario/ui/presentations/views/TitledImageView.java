/*
 * Builds a vertical column with an image area above a text row. The image area is a FrameLayout so
 * that an optional loader view can sit on top of the picture. The text row splits into a
 * stretching title/subtitle column and a button container on the right. Every child except the
 * loader is created once in the constructor. Callers then fill it through the setters and
 * addActionButton.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.belsario.R;

/**
 * A video's picture with its title and subtitle below; an overlay over the picture (e.g. the
 * loading status) and action buttons beside the texts can be added.
 */
public class TitledImageView extends LinearLayout {

    /**
     * A FrameLayout draws its children in the order they are added, so anything added after
     * imageView covers the picture.
     */
    public final FrameLayout imageContainer;
    public final BelsarioImageView imageView;
    public final BelsarioTextView titleTextView;
    public final BelsarioTextView subTitleTextView;
    public final LinearLayout actionButtonContainer;
    /**
     * Not final: it holds whichever loader is currently attached, so setImageLoader can remove it
     * before adding the next one.
     */
    public View imageLoader;

    public TitledImageView(Context context) {
        this(context, null);
    }

    public TitledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        imageContainer = new FrameLayout(context);
        imageView = new BelsarioImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        // This resource stays on screen until setImageUrl replaces it.
        imageView.setImageResource(R.drawable.vzb_ic_vga);
        imageContainer.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(imageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout textRow = new LinearLayout(context);
        textRow.setOrientation(HORIZONTAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // The style attributes give the title and subtitle their looks from the theme instead of
        // hard-coded sizes.
        titleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerTitleStyle);
        subTitleTextView = new BelsarioTextView(context, null, R.attr.vzb_headerSubTitleStyle);
        texts.addView(titleTextView);
        texts.addView(subTitleTextView);
        // Width 0 with weight 1 gives the texts all the width the buttons leave free. The buttons
        // keep their own wrap-content width at the right end.
        textRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionButtonContainer = new LinearLayout(context);
        actionButtonContainer.setOrientation(HORIZONTAL);
        textRow.addView(actionButtonContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        subTitleTextView.setText(subTitle);
    }

    public void setImageUrl(String url) {
        imageView.setImageUrl(url);
    }

    /** Lays loader over the picture, replacing any earlier one. */
    public void setImageLoader(View loader) {
        // Passing null removes the current overlay and adds nothing, which clears the picture of
        // any loader.
        if (imageLoader != null) {
            imageContainer.removeView(imageLoader);
        }
        imageLoader = loader;
        if (loader != null) {
            // Match-parent in both directions makes the loader cover exactly the image area.
            imageContainer.addView(loader, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Buttons are added in call order, left to right. This class offers no way to remove them.
     */
    public void addActionButton(View button) {
        actionButtonContainer.addView(button);
    }
}
