package tv.belsario.ui.presentations.views.position;

/**
 * Told when the user moves the video position (milliseconds).
 */
public interface OnVideoPositionChangeListener {
    void onPositionChanged(long position);
}
