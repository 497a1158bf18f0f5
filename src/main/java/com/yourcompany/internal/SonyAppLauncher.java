/*
 * Launches a web app on a Sony TV through the device's SCALAR web API service and decides when the
 * launch counts as connected. launchAndConnect2 first sets the screen through SetScreenClient,
 * then asks whether an app is already running. If one is, a once-per-second timer waits for the
 * sync channel to reach CONNECTED; otherwise the app is launched, with one terminate-and-relaunch
 * retry on a false result. The caller's connection callback is kept in a shared field and cleared
 * after its first success or failure, so each launch reports at most once. Status and pairing
 * queries go straight to the client.
 */
package com.yourcompany.internal;

import tv.belsario.config.api.ConfigManager;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A Sony web app launcher is a controller that knows how to start web apps
 * using Sony's SCALAR protocol.
 * 
 */
public class SonyAppLauncher extends BaseDeviceController {

  public static final String LOG_TAG = "cc";

  public SonyDeviceClient sonyClient;

  public final long timeoutMillis = 1000;
  public final int maxRetries     = 4;

  /**
   * Holds the callback of the launch in progress. Every reporting path checks it for null and then
   * clears it, so later results from a finished chain are dropped.
   */
  public DeviceConnector.ConnectionCallback  connectionCallback;

  public SonyAppLauncher(Device device) {
    super(device);
    String appId = device.getScreenDeviceConfig().mAppStoreId;
    // Built from the app-store id in the screen config and the device's SCALAR web API service
    // entry; the cast assumes that entry is an SsdpInstance2.
    this.sonyClient = new SonyDeviceClient(appId, (SsdpInstance2) device.servicesByType.get(PlatformType.SONY_SCALAR_WEB_API));
  }

  @Override
  public int getCheckLevel() {
    return 2;
  }

  /*
   * SonyAppLauncher protocol
   */

  @Override
  public void checkAppRunning(ICommandCallback<Boolean> callback) {
    // Uses the same AV content command as checkWebAppRunning, whose Boolean result there is
    // treated as whether a web app is running.
    this.sonyClient.runAvContentCommand(callback);
  }

  @Override
  public void queryStatus(ICommandCallback<Boolean> callback) {
    this.sonyClient.checkPairing(callback);
  }

  @Override
  public void queryStatusFor(String pin, ICommandCallback<Boolean> callback) {
    this.sonyClient.confirmPairing(pin, callback);
  }
  
  @Override
  public void checkReady(ICommandCallback<Boolean> callback) {
    this.sonyClient.alwaysSucceed(callback);
  }

  @Override
  public SyncChannelConfig getSyncChannelConfig() {
    return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
  }

  @Override
  public boolean launchAndConnect2(final HashMap<String, String> params,
      boolean failIfNotRunning, DeviceConnector.ConnectionCallback connectionCallback) {
    
    // When the caller demands an already running app, failure is reported at once without
    // contacting the device. The method still returns true, and the callback is not stored.
    if (failIfNotRunning) {
      connectionCallback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
      return true;
    }
    
    this.connectionCallback = connectionCallback;

    // With null params appName stays null and is passed to setScreen as is.
    String appName = null;
    if (params != null) {
      appName = params.get("appid");
    }
    Logger.v(LOG_TAG, "Setting RSVP");
    SetScreenClient setScreenClient = new SetScreenClient();
    // Setting the screen comes first. Only its success continues the chain into
    // checkWebAppRunning; a failure ends the launch.
    setScreenClient.setScreen(ConfigManager.getInstance().getAppID(), appName,
        info.deviceType.key, info.deviceId, new ICommandCallback<Boolean> () {

          @Override
          public void onSuccess(Boolean obj) {
            Logger.v(LOG_TAG, "RSVP onSuccess()");
            checkWebAppRunning(params);
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.e(LOG_TAG, "SetRSVP failed!");
            if (SonyAppLauncher.this.connectionCallback != null) {
              SonyAppLauncher.this.connectionCallback.onConnectionFailure(error);
              SonyAppLauncher.this.connectionCallback = null;
            }
          }

        });

    return true;
  }

  public final void checkWebAppRunning(final HashMap<String, String> params) {
    Logger.v(LOG_TAG, "Calling isAnyWebAppRunning...");
    
    this.sonyClient.runAvContentCommand(
        new ICommandCallback<Boolean>() {

          @Override
          public void onSuccess(Boolean isRunning) {
            Logger.v(LOG_TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + isRunning);
            // A running app is not relaunched at once. The timer first waits for the sync channel
            // and terminates and relaunches only on expiry.
            if (isRunning) {
              startSyncCheckTimer(params);
            } else {
              // true allows one terminate-and-relaunch if this launch reports false.
              launchApp(params, true);
            }
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.e(LOG_TAG, "Failed to check if any web app is running");
            if (SonyAppLauncher.this.connectionCallback != null) {
              SonyAppLauncher.this.connectionCallback.onConnectionFailure(error);
              SonyAppLauncher.this.connectionCallback = null;
            }
          }
          
        });
    
  }

  public final void terminateCurrentApp(final HashMap<String, String> params, final boolean retryOnFailure) {
    Logger.v(LOG_TAG, "Terminating current app ...");
    
    this.sonyClient.terminateApps(
        new ICommandCallback<Boolean> () {

          @Override
          public void onSuccess(Boolean obj) {
              // Passes retryOnFailure on unchanged, and the retry path in launchApp calls this
              // with false, so a chain launches at most twice. For example, launch(true) returns
              // false, then terminate, then launch(false) returns false, and the failure is
              // reported.
              launchApp(params, retryOnFailure);
          }

          @Override
          public void onFailure(BelsarioError error) {
            if (SonyAppLauncher.this.connectionCallback != null) {
              SonyAppLauncher.this.connectionCallback.onConnectionFailure(error);
              SonyAppLauncher.this.connectionCallback = null;
            }
          }
        });
  }

  public final void launchApp(final HashMap<String, String> params, final boolean retryOnFailure) {
    Logger.v(LOG_TAG, "Launching new app");

    this.sonyClient.runAppControlCommand(params,
        new ICommandCallback<Boolean> () {

          @Override
          public void onSuccess(Boolean obj) {
            // A true result counts as success at once, without the sync timer. A false result is a
            // refusal handled by the retry, whereas onFailure is a command error reported without
            // retry.
            if (obj) {
              Logger.v(LOG_TAG, "App launched, waiting for hello rsp");
              if (SonyAppLauncher.this.connectionCallback != null) {
                SonyAppLauncher.this.connectionCallback.onConnectionSuccess();
                SonyAppLauncher.this.connectionCallback = null;
              }
            } else {
              if (retryOnFailure) {
                Logger.v(LOG_TAG, "Terminating and retrying again ...");
                terminateCurrentApp(params, false);
              } else {
                Logger.w(LOG_TAG, "Could not launch app!");
                if (SonyAppLauncher.this.connectionCallback != null) {
                  SonyAppLauncher.this.connectionCallback.onConnectionFailure(BelsarioError.newError("COMMAND_FAILED", "Could not launch app"));
                  SonyAppLauncher.this.connectionCallback = null;
                }
              }
            }
          }

          @Override
          public void onFailure(BelsarioError error) {
            Logger.w(LOG_TAG, "Could not launch app!");
            if (SonyAppLauncher.this.connectionCallback != null) {
              SonyAppLauncher.this.connectionCallback.onConnectionFailure(error);
              SonyAppLauncher.this.connectionCallback = null;
            }
          }

        });

  }

  /*
   * Interesting callbacks in order to link App launch and sync startup
   */

  public final class LaunchSyncTimerTask extends TimerTask {

    public Timer timer;
    /**
     * Set before timer.cancel, so a run already queued by the fixed-rate schedule returns without
     * acting again.
     */
    public boolean finished;
    public HashMap<String,String> launchParams;

    public final int maxWaitRounds = 4;
    /**
     * Counts runs that found the channel not connected. With a first run at 0 ms and a 1000 ms
     * period, runs one to four raise it to 4. The fifth run, about four seconds in, sees 4 >= 4
     * and gives up.
     */
    public int waitRounds = 0;

    public LaunchSyncTimerTask(Timer timer, HashMap<String,String> params) {
      super();
      this.timer = timer;
      this.finished = false;
      this.launchParams = params;
    }

    @Override
    public void run() {
      if (this.finished) {
        return;
      }

      // channel comes from the enclosing controller, so the sync channel must exist before
      // startSyncCheckTimer runs.
      if (SonyAppLauncher.this.channel.getConnectionState() != BaseSyncClient.ConnectionState.CONNECTED) {

        if (this.waitRounds >= maxWaitRounds) {
          // Timer has expired, terminate the current app and launch again
          Logger.v(LOG_TAG, "Timer expired. Terminating current app ...");
          finished = true;
          timer.cancel();
          // true gives the relaunch its own terminate-and-retry allowance.
          terminateCurrentApp(launchParams, true);
        } else {
          this.waitRounds += 1;
          Logger.v(LOG_TAG, "No sync hello yet, starting wait round = " + this.waitRounds + "(" + maxWaitRounds + ")");
        }
        
      } else {
        // Yup, we got sync hello, so declare success
        Logger.v(LOG_TAG, "Declaring app launch success because we got sync hello");
        finished = true;
        timer.cancel();

        // This runs on the Timer's background thread, so the connection callback is invoked off
        // the caller's thread.
        if (SonyAppLauncher.this.connectionCallback != null) {
          SonyAppLauncher.this.connectionCallback.onConnectionSuccess();
          SonyAppLauncher.this.connectionCallback = null;
        }
      }
    }

  }

  public final void startSyncCheckTimer(HashMap<String,String> launchParams) {
    // Each call creates its own Timer thread, which the task cancels itself on success or expiry.
    Timer timer = new Timer();
    Logger.v(LOG_TAG, "Launching timer to check sync");

    LaunchSyncTimerTask timerTask = new LaunchSyncTimerTask(timer, launchParams);
    // Zero delay makes the first check run immediately.
    timer.scheduleAtFixedRate(timerTask, 0, timeoutMillis);
  }

}
