package tv.belsario.sync.message;

/** The playback part of a status or hello message. Positions and durations are in milliseconds. */
public interface ISyncVideoStatus {
    String getGUID();

    String getVideoStatus();

    long getVideoDuration();

    long getVideoPosition();

    long getVolumeLevel();

    SyncTextTrackStatus getClosedCaptions();

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
