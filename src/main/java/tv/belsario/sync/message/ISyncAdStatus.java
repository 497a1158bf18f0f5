package tv.belsario.sync.message;

/** The ad part of a status message. */
public interface ISyncAdStatus {
    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdDuration();

    long getAdPosition();

    long getAdQuartile();
}
