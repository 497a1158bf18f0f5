/*
 * Ties a sync channel to the cast connection held by GoogleCastFacade. open makes this channel the
 * facade's message callback and registers a Cast listener. transmit hands text to the facade.
 * Messages arriving on the namespace go through deliver to the receivers on the main thread.
 * opened says whether the channel counts as open; registered says whether close still has to undo
 * open's registration.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.utils.BelsarioError;

/**
 * A sync channel on the Google Cast session's custom namespace (GoogleCastFacade.SYNC_NAMESPACE):
 * the receiver app joined over Cast is the other end. Opening needs the cast connection that the
 * Chromecast controller made; its loss (the app leaving) is reported as a disconnection.
 */
public class GoogleCastChannel extends BaseChannel implements Cast.MessageReceivedCallback {

    public final GoogleCastFacade facade;
    /**
     * Cleared by close or by the receiver app leaving; isOpen also needs the facade to be
     * connected.
     */
    public volatile boolean opened;
    private volatile boolean registered;

    public final Cast.Listener appListener = new Cast.Listener() {
        @Override
        public void onApplicationDisconnected(int statusCode) {
            // Ensures the disconnection is reported at most once per open, and never after close.
            if (!opened) return;
            opened = false;
            reportDisconnection(BelsarioError.newError(ERROR_DISCONNECTED, "Cast receiver app left: " + statusCode));
        }
    };

    public GoogleCastChannel(GoogleCastFacade facade, String channelId) {
        super(channelId);
        this.facade = facade;
    }

    @Override
    public void open(IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        // On false nothing is registered and registered stays false, so a later close only clears
        // the status callback.
        if (!facade.setSyncMessageCallback(this)) {
            reportFailure(BelsarioError.newError(ERROR_NOT_CONNECTED, "No Google Cast connection"));
            return;
        }
        opened = true;
        registered = true;
        facade.registerCastListener(appListener);
        reportSuccess();
    }

    @Override
    public void close() {
        // The status callback is cleared first, so a disconnect arriving during close reaches no
        // one.
        super.close();
        if (registered) {
            registered = false;
            opened = false;
            facade.unregisterCastListener(appListener);
            facade.setSyncMessageCallback(null);
        }
    }

    @Override
    public boolean isOpen() {
        return opened && facade.isConnected();
    }

    @Override
    public boolean transmit(String text) {
        return facade.sendSyncMessage(text);
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        deliver(message);
    }
}
