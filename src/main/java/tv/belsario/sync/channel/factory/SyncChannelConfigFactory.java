package tv.belsario.sync.channel.factory;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.channel.implementations.pubsub.PubSubChannel;

/**
 * Makes the sync channel configs the controllers ask for, and the channel a config selects. The
 * config's channel id names where the channel's name comes from ("device_id", "session_id",
 * "ext_ip:int_ip"); the name itself is given when connecting (see createChannel).
 */
public final class SyncChannelConfigFactory {

    public static final String TYPE_PUBNUB = "pubnub";
    public static final String TYPE_SENDER_TEST = "sender_test";
    public static final String TYPE_GOOGLECAST = "googlecast";

    public static final String GOOGLECAST_CHANNEL_ID = "googlecast";

    /** Setting: the pub/sub relay's websocket address, e.g. ws://127.0.0.1:8787/. */
    public static final String RELAY_URL_PROPERTY = "tv.belsario.sync.relayUrl";

    public static volatile String relayUrl = System.getProperty(RELAY_URL_PROPERTY);

    private SyncChannelConfigFactory() {
    }

    public static String getRelayUrl() {
        return relayUrl;
    }

    public static void setRelayUrl(String url) {
        relayUrl = url;
    }

    /** A channel on the pub/sub service, named by the value of the given key. */
    public static SyncChannelConfig createPubnubChannelConfig(String channelIdKey) {
        return new SyncChannelConfig(TYPE_PUBNUB, channelIdKey);
    }

    /** Sender test mode's channel on the pub/sub service, which the test tool joins too. */
    public static SyncChannelConfig createSenderTestChannelConfig(String channelIdKey) {
        return new SyncChannelConfig(TYPE_SENDER_TEST, channelIdKey);
    }

    /** The Google Cast custom channel of the cast session. */
    public static SyncChannelConfig createGoogleCastChannelConfig() {
        return new SyncChannelConfig(TYPE_GOOGLECAST, GOOGLECAST_CHANNEL_ID);
    }

    /**
     * The channel the config selects, named channelName (the config's channel id when that is
     * empty). Pub/sub and sender test channels go to the relay, the Google Cast type to the cast
     * session's custom namespace; a type without a transport here gives a BaseChannel, whose open
     * fails.
     */
    public static BaseChannel createChannel(SyncChannelConfig config, String channelName) {
        String name = (channelName == null || channelName.isEmpty()) ? config.getChannelId() : channelName;
        String type = config.getChannelType();
        if ((TYPE_PUBNUB.equals(type) || TYPE_SENDER_TEST.equals(type)) && relayUrl != null) {
            return new PubSubChannel(relayUrl, name);
        }
        if (TYPE_GOOGLECAST.equals(type)) {
            return new GoogleCastChannel(GoogleCastFacade.getInstance(), name);
        }
        return new BaseChannel(name);
    }
}
