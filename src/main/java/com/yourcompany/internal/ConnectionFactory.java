package com.yourcompany.internal;

/**
 * Creates a DeviceStatus from its parts.
 */
public interface ConnectionFactory {
  /**
   * Creates a DeviceStatus.
   *
   * @param appId The app ID.
   * @param channelID The channel ID.
   * @param applicationName The application name.
   * @return The newly created DeviceStatus.
   */
  DeviceStatus create(
      String appId, TypedPreferences channelID, String applicationName);
}
