package tv.belsario.ui.presentations.views;

import androidx.annotation.LayoutRes;

/**
 * An overlay card's frame: it holds the card's content over a dimmed screen and tells its
 * listener when the user taps outside the content.
 */
public interface b {

    /** Listens to an overlay frame. */
    interface a {
        /** The user tapped outside the card's content. */
        void h();

        /** A bottom sheet frame changed state (BottomSheetBehavior.STATE_*). */
        void c(int bottomSheetState);
    }

    void setListener(a listener);

    /** Inflates the layout into the frame's content area, replacing what was there. */
    void setContentView(@LayoutRes int layoutId);
}
