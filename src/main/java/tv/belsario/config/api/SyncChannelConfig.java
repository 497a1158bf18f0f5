package tv.belsario.config.api;

/**
 * Which sync channel to open: the channel type (e.g. pub/sub or Google Cast) and the channel id
 * the sender and the TV app both use.
 */
public class SyncChannelConfig {
    private final String channelType;
    private final String channelId;

    public SyncChannelConfig(String channelType, String channelId) {
        this.channelType = channelType;
        this.channelId = channelId;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return channelType + ":" + channelId;
    }
}
