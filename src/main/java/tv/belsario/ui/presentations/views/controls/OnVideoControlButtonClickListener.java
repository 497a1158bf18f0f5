package tv.belsario.ui.presentations.views.controls;

/**
 * Told when the user taps a player control. The names are those the player cards' controllers
 * answer to: onShowLoading plays, onHideLoading pauses, onShowPosition seeks, onShowStopped stops.
 */
public interface OnVideoControlButtonClickListener {
    void onShowLoading();

    void onHideLoading();

    void onShowPosition(long position);

    void onShowStopped();

    void onMuteChanged(boolean isMuted);
}
