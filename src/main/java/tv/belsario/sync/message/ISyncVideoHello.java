package tv.belsario.sync.message;

/** The sender part of a hello: who answers and whether a video is in progress there. */
public interface ISyncVideoHello {
    String getSenderType();

    String getSenderID();

    boolean isVideoInProgress();
}
