package tv.belsario.environment;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * The SDK's view of the phone's surroundings: the network it is on. init starts the network
 * manager; callbacks added here hear of every network change from then on (also those added
 * before init). Before init the phone counts as off any local network.
 */
public final class Environment {
    private static INetworkManager networkManager;
    private static final Set<INetworkManager.NetworkChangeCallback> callbacks = new CopyOnWriteArraySet<>();
    private static final INetworkManager.NetworkChangeCallback forwarder = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo newNetworkInfo) {
            for (INetworkManager.NetworkChangeCallback callback : callbacks) {
                callback.onNetworkInfoChange(newNetworkInfo);
            }
        }
    };

    private Environment() {
    }

    public static synchronized void init(Context context) {
        NetworkHandlerFactory.setApplicationContext(context.getApplicationContext());
        if (networkManager != null) {
            networkManager.removeNetworkChangeCallback(forwarder);
        }
        networkManager = NetworkHandlerFactory.createNetworkManager();
        networkManager.addNetworkChangeCallback(forwarder);
    }

    public static void addNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        callbacks.add(callback);
    }

    public static boolean isConnectedToLocalNetwork() {
        return getNetworkInfo().isConnectedToLocalNetwork();
    }

    @NonNull
    public static NetworkInfo getNetworkInfo() {
        INetworkManager manager = networkManager;
        return manager == null ? NetworkInfo.disconnected() : manager.getNetworkInfo();
    }

    public static INetworkManager getNetworkManager() {
        return networkManager;
    }
}
