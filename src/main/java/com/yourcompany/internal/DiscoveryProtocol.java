package com.yourcompany.internal;

/**
 * Reordering the constants changes their ordinal() values.
 */
public enum DiscoveryProtocol {
    SSDP, // Simple Service Discovery Protocol
    GCAST, // Google Cast
    MDNS, // Multicast DNS
    MSF,
    WPLAY,
    TEST, // Only for tests
    ANY;
}
