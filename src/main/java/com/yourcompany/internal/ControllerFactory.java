/*
 * Builds a device controller by reflection and wraps it in a chain of client extensions.
 * createController rejects devices that have no services, are not allowed or have no screen
 * config. It then resolves a DeviceType, instantiates its launcherClass with the Device and
 * attaches a sync channel. When the type names a pairingClass, that class wraps the controller,
 * optionally through a DisconnectionExtension, and for applet receivers a second
 * AppletDeviceClient chain is built on top of the first. The caller receives the outermost
 * wrapper, and any failure yields null.
 */
package com.yourcompany.internal;

import java.lang.reflect.Constructor;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.TargetAppType;
import tv.belsario.utils.Logger;

/**
 * <p>
 * Static factory class to create and return the appropriate controller for the device.
 * <p>
 */
public class ControllerFactory {

    public static final String TAG = "ba";

    /**
     * Detects a device and returns the corresponding device controller
     * for interacting with the device.
     *
     * @param device Device instance for which a controller should be detected
     */
    public static BaseDeviceController createController(Device device) {

        Logger.v(TAG, String.format("\n\nCreating new Controller for %s", device.friendlyName));

        if (device.servicesByType == null) {
            Logger.e(TAG, "Services is null!");
            return null;
        }

        if (!device.isAllowed()) {
            Logger.v(TAG, "Device is not allowed: " + device.friendlyName + ", not creating controller");
            return null;
        }

        ScreenDeviceConfig appConfig = device.getScreenDeviceConfig();
        if (appConfig == null) {
            Logger.e(TAG, "Device app config is null for allowed device: " + device.friendlyName);
            return null;
        }

        // A null or UNKNOWN type both end the attempt with null, so only resolved types reach the
        // reflective construction below.
        DeviceType deviceType = DeviceTypeMapper.resolveDeviceType(device, appConfig);

        if (deviceType == null) {
            Logger.wtf();
            return null;
        }
        if (deviceType.equals(DeviceType.UNKNOWN)) {
            Logger.wtf();
            return null;
        }

        try {
            Class<?> deviceController = deviceType.launcherClass;
            // launcherClass must declare a constructor taking exactly a Device; setAccessible lets
            // a non-public one be used, and a missing one throws NoSuchMethodException, which the
            // catch below turns into null.
            Constructor<?> constructor = deviceController.getDeclaredConstructor(Device.class);
            constructor.setAccessible(true);
            BaseDeviceController baseDevice = (BaseDeviceController) constructor.newInstance(device);
            // The controller receives the resolved type through setState before any extension
            // wraps it.
            baseDevice.setState(deviceType);

            Class<?> appConnectionClass = deviceType.pairingClass;
            if (appConnectionClass == null) {
                // Without a pairingClass the bare controller is returned: no sync channel is
                // created and no VideoInfoForwarder or metrics wrapper is added.
                return baseDevice;
            }

            // This constructor is called with a BaseDeviceController, a DisconnectionExtension or an
            // AppletDeviceClient, so each must be assignable to BaseDeviceController.
            Constructor<?> appConnectionStrategyConstructor =
                    appConnectionClass.getDeclaredConstructor(BaseDeviceController.class);
            // This one pairing constructor builds up to two instances below, one for each chain.
            appConnectionStrategyConstructor.setAccessible(true);

            Logger.i(TAG, String.format("Creating DeviceController for DeviceInstance with type = %s",
                    device.deviceType));
            Logger.v(TAG, String.format("Using deviceController = %s and appConnectionStrategy = %s",
                    deviceController.getSimpleName(), appConnectionClass.getSimpleName()));

            // ==========================================================
            // Create the core sync client and add extensions on top of it.
            // ==========================================================

            baseDevice.channel = SyncClientFactory.createClient(device, deviceType);

            Logger.d(TAG, "Dumping sync extensions ...");
            // Only an extension client can print its chain; a plain client is skipped.
            if (baseDevice.getChannel() instanceof SyncClientExtension) {
                ((SyncClientExtension) baseDevice.getChannel()).logClientChain();
            }

            BaseSyncClient baseSyncClient = baseDevice.getChannel();
            if (baseSyncClient instanceof SyncClientExtension) {
                // Unwraps one level through getBaseClient; the type of that client decides whether
                // a DisconnectionExtension is inserted.
                baseSyncClient = ((SyncClientExtension) baseSyncClient).getBaseClient();
            }

            DeviceClientExtension appConnectionExtension;
            // Example: a DisconnectingSyncClient base gives
            // strategy(DisconnectionExtension(baseDevice)); any other client gives
            // strategy(baseDevice).
            if (baseSyncClient instanceof DisconnectingSyncClient || baseSyncClient instanceof DisconnectAwareSyncClient) {
                Logger.d(TAG, "[Adding APP Extension] DISCONNECTION extension for " +
                        device.friendlyName);
                DisconnectionExtension disconnectionStrategy = new DisconnectionExtension(baseDevice);
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        appConnectionClass.getSimpleName(), device.friendlyName));
                appConnectionExtension = (DeviceClientExtension)
                        appConnectionStrategyConstructor.newInstance(disconnectionStrategy);
            } else {
                Logger.d(TAG, String.format("[Adding APP Extension] %s extension for %s",
                        appConnectionClass, device.friendlyName));
                appConnectionExtension = (DeviceClientExtension)
                        appConnectionStrategyConstructor.newInstance(baseDevice);
            }

            // Holds the extension that the metrics wrapper will sit on; it stays the first chain
            // unless the applet branch replaces it.
            DeviceClientExtension screenChannelExtension = appConnectionExtension;

            // The branch is chosen from the device type's key through ConfigHelper; the log line
            // below only reports appConfig.mTargetAppType.
            if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(device.deviceType.key)) {
                Logger.v(TAG, ">>> Target APP ID is " +
                        (((Object) appConfig.mTargetAppType)
                                .equals(TargetAppType.RECEIVER_WITH_APPLETS) ?
                                "RECEIVER_WITH_APPLETS" :
                                "VGA!"));
                Logger.v(TAG, "Setting up appletDeviceClient with appConnectionStrategy = " +
                        appConnectionClass.getSimpleName());

                AppletDeviceClient appletDeviceClient =
                        new AppletDeviceClient(appConnectionExtension);
                // The applet client gets its channel from a second createClient call, with the
                // same device and type as the controller's.
                appletDeviceClient.channel =
                        SyncClientFactory.createClient(device, deviceType);

                BaseSyncClient vgaBaseSyncClient = appletDeviceClient.getChannel();
                if (vgaBaseSyncClient instanceof SyncClientExtension) {
                    vgaBaseSyncClient = ((SyncClientExtension) vgaBaseSyncClient).getBaseClient();
                }

                DeviceClientExtension vgaConnectionExtension;
                if (vgaBaseSyncClient instanceof DisconnectingSyncClient || vgaBaseSyncClient instanceof DisconnectAwareSyncClient) {
                    Logger.v(TAG, "[Adding VGA Extension] DISCONNECTION extension for VGA " +
                            device.friendlyName);
                    DisconnectionExtension disconnectionStrategy = new DisconnectionExtension(appletDeviceClient);
                    Logger.v(TAG, String.format("[Adding VGA Extension] %s extension for VGA %s",
                            appConnectionClass.getSimpleName(), device.friendlyName));
                    vgaConnectionExtension = (DeviceClientExtension)
                            appConnectionStrategyConstructor.newInstance(disconnectionStrategy);
                } else {
                    Logger.v(TAG, String.format("[Adding VGA Extension] %s extension for VGA %s",
                            appConnectionClass.getSimpleName(), device.friendlyName));
                    vgaConnectionExtension = (DeviceClientExtension)
                            appConnectionStrategyConstructor.newInstance(appletDeviceClient);
                }

                // The applet chain becomes the exposed one, and the first pairing extension is
                // then marked stopping; that cast requires pairingClass to be an
                // AppConnectionExtension, otherwise a ClassCastException ends in a null result.
                screenChannelExtension = vgaConnectionExtension;

                // set the first extension to be in stopping state
                ((AppConnectionExtension)appConnectionExtension).setStopping(true);
            }

            Logger.v(TAG, "[Adding Device Extension] METRICS extension for " + device.friendlyName);
            // Final chain, e.g. without applets or disconnect:
            // VideoInfoForwarder(strategy(baseDevice)); a WsMetricsSource controller adds
            // WsMetricsDeviceClient outermost.
            DeviceClientExtension deviceClientMetricsExtension =
                    new VideoInfoForwarder(screenChannelExtension);

            // Example: a controller implementing WsMetricsSource yields
            // WsMetricsDeviceClient(VideoInfoForwarder(chain), baseDevice); others yield
            // VideoInfoForwarder(chain).
            if (baseDevice instanceof WsMetricsSource) {
                deviceClientMetricsExtension = new WsMetricsDeviceClient(deviceClientMetricsExtension, baseDevice);
            }

            // The value returned is the outermost wrapper, not baseDevice, so
            // DeviceClientExtension must itself be a BaseDeviceController for this return to
            // compile.
            return deviceClientMetricsExtension;

        } catch (Exception e) {
            // Any exception from reflection, casts or client creation, including one thrown inside
            // a constructor and wrapped, is logged with its cause and turned into the null return
            // below.
            Logger.e(TAG, "Failed to create controller for " + device.friendlyName + ": " + e.toString() + " cause = " + e.getCause());
        }
        return null;
    }
}
