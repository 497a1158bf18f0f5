package tv.belsario.sync.message;

/** The video description part of a status or hello message. */
public interface ISyncVideoInfo {
    boolean isLive();

    String getTitle();

    String getImageURL();

    String getVideoDescription();
}
