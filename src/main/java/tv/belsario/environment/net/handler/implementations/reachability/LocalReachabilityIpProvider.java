package tv.belsario.environment.net.handler.implementations.reachability;

import androidx.annotation.Nullable;

/**
 * Gives the internal (local network) IP address of the TV the SDK is working with, or null when
 * there is none.
 */
public interface LocalReachabilityIpProvider {
    @Nullable
    String getInternalIp();
}
