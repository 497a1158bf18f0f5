package tv.belsario.environment.net.handler.factory;

import android.content.Context;

import androidx.annotation.Nullable;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.manager.AndroidNetworkManager;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * Holds what the network handlers need (the application context, the provider of the TV's
 * internal IP) and builds the network manager from them.
 */
public final class NetworkHandlerFactory {
    private static Context applicationContext;
    private static LocalReachabilityIpProvider localReachabilityIpProvider;

    private NetworkHandlerFactory() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        localReachabilityIpProvider = provider;
    }

    @Nullable
    public static LocalReachabilityIpProvider getLocalReachabilityIPProvider() {
        return localReachabilityIpProvider;
    }

    /** A network manager on the set application context. */
    public static INetworkManager createNetworkManager() {
        if (applicationContext == null) {
            throw new IllegalStateException("NetworkHandlerFactory has no application context");
        }
        return new AndroidNetworkManager(applicationContext);
    }
}
