/*
 * Holds the process-wide DeviceConnectionManager. On first use it creates an
 * IntentDeviceReconnector with double-checked locking, which needs the volatile field so no thread
 * sees a partly built object. setInstance replaces it, for example with a test double.
 */
package com.yourcompany.internal;

import androidx.annotation.VisibleForTesting;

public class ServiceLocator {

  public static volatile DeviceConnectionManager instance = null;

  public static Object lock = new Object();

  public static DeviceConnectionManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new IntentDeviceReconnector();
        }
      }
    }

    return instance;
  }

  @VisibleForTesting
  public static void setInstance(DeviceConnectionManager mockInstance) {
    instance = mockInstance;
  }
}
