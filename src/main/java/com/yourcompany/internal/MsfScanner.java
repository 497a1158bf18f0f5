/*
 * Discovers MSF devices on the local network. startSession takes a Wi-Fi multicast lock, opens a
 * MsfDiscoveryClient socket and starts two background tasks: one sends discovery packets in
 * rounds, the other reads responses. Each response and each stale known device goes through
 * verifyDevice, which fetches service info and records the device as on or off in DeviceManager2
 * or DeviceRegistry. The volatile scanning and receiving flags tell the tasks when to stop.
 * stopScan clears them, cancels both futures, closes the socket and releases the lock. A round
 * lasts 2 s while isActive() returns true and 1 min otherwise.
 */
package com.yourcompany.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfScanner extends ScannerBase {

  public static final String TAG = "t7";
  /**
   * Besides pacing rounds, this value also sets the stale age: verifyStaleDevices doubles it to
   * 4000 ms, so a device missing one fast round is not verified yet.
   */
  public static final int FAST_SCAN_INTERVAL_MS = 2000;   // 2 s
  public static final int SLOW_SCAN_INTERVAL_MS = 60000;  // 1 min

  public MsfDiscoveryClient socket;
  public Context context;

  /**
   * Volatile because each task reads its flag on every loop pass, while startSession and stopScan
   * write it from the caller's thread.
   */
  public volatile boolean scanning = false;
  public volatile boolean receiving = false;
  public WifiManager.MulticastLock multicastLock;

  /**
   * Wall-clock time in ms of the latest discovery send; -1 until the first round sends.
   */
  public long lastScanTime = -1;

  // futures of the running tasks, cancelled on stop
  public Future<?> scanFuture;
  public Future<?> receiveFuture;

  public static MsfScanner instance;

  /**
   * Creates the shared scanner on the first call; later calls return the same object and ignore
   * the context passed in.
   */
  public static MsfScanner getInstance(@NonNull Context context) {
    if (instance == null) {
      instance = new MsfScanner(context);
    }
    return instance;
  }

  public MsfScanner(Context context) {
    super(DiscoveryProtocol.MSF);

    this.context = context;
  }

  @Override
  public void startSession() {

    Logger.d(TAG, "Starting scan");
    acquireMulticastLock();

    // The socket is built only when none exists. stopScan sets it to null, so the next session
    // opens a new one.
    if (socket == null) {
      socket = new MsfDiscoveryClient();
      try {
        socket.openSocket();
      } catch (Exception e) {
        Logger.w(TAG, "Failed MSFSocket init " + e.toString());
        return;
      }
    }

    // The flags stop a second copy of a task from starting when startSession is called again while
    // the tasks are still running.
    if (!receiving) {
      // start receive response thread
      receiving = true;
      receiveFuture = AsyncManager.runInBackground(new ReceiveTask());
    }

    if (!scanning) {
      // start scan thread
      scanning = true;
      scanFuture = AsyncManager.runInBackground(new ScanTask());
    }
  }

  @Override
  public void stopSession() {
    // do nothing
  }

  @Override
  public void stopScan() {
    // Log that we are stopping discovery
    Logger.d(TAG, "Stopping scan");

    // Set runnables to finish.
    scanning = false;
    receiving = false;

    // Interrupt threads which may be blocked on network ops
    if (scanFuture != null) {
      // cancel(true) interrupts the task thread. ScanTask leaves its loop on the resulting
      // InterruptedException from sleep, and ReceiveTask leaves on a SocketException once the
      // socket below is closed.
      scanFuture.cancel(true);
    }
    if (receiveFuture != null) {
      receiveFuture.cancel(true);
    }

    if(socket != null) {
      socket.closeSocket();
      // Setting the field to null is what each task checks at exit through ownSocket, so that a
      // task from an old session does not clear the flags of a newer one.
      socket = null;
    }

    releaseMulticastLock();
  }

  //
  // Verify logic
  //

  public final void verifyStaleDevices(long scanIntervalMs) {

    // Example: a fast interval of 2000 gives maxAge 4000 ms, a slow interval of 60000 gives 60000
    // ms, and -1 turns the recent-device skip below off entirely.
    final long maxAge;
    if (scanIntervalMs == FAST_SCAN_INTERVAL_MS) {
      maxAge = 2 * FAST_SCAN_INTERVAL_MS;
    } else {
      maxAge = scanIntervalMs;
    }

    DeviceManager2 deviceMgr = DeviceManager2.getInstance();
    for (SsdpInstance service : deviceMgr.servicesById.values()) {
      if (service.serviceType == PlatformType.SAMSUNG_MSF) {
        SamsungMsfInstance msfInstance = (SamsungMsfInstance) service;
        // A device seen within maxAge that is neither off nor verifying is skipped. A device that
        // is off or mid-verification is checked again even if it was seen recently.
        if (service.getAgeMillis() < maxAge && scanIntervalMs != -1) {
          if (!service.isStatusOff() && !service.isStatusVerifying()) {
            // we have seen this device very recently to skip verifying
            Logger.v(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + service.friendlyName + " serviceType=" + service.serviceType.toString());
            continue;
          }
        }
        // A device with a request younger than 60000 ms is skipped, and the pass goes on with the
        // later devices.
        if (msfInstance.isInUse() && msfInstance.getIdleMillis() < SLOW_SCAN_INTERVAL_MS) {
          // there is a pending verification for this device
          Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + msfInstance.friendlyName + " serviceType=" + msfInstance.serviceType.toString());
          continue;
        }
        // Marking the stored instance in use before the fetch makes the following rounds skip it
        // for up to 60000 ms through the pending-request check, even while the fetch is still
        // running.
        Logger.d(TAG, "VERIFYING: [" + msfInstance.isInUse() + ", " + msfInstance.getIdleMillis() +"] device=" + msfInstance.friendlyName + " serviceType=" + msfInstance.serviceType.toString());

        //sending request again, mark as in use
        msfInstance.markInUse();
        msfInstance.markActive();

        // verify a copy of the service
        SamsungMsfInstance serviceClone = new SamsungMsfInstance(msfInstance);
        // Passing multicast=true bypasses the already-on shortcut in verifyDevice, so a stale
        // device always gets a fetch unless its URL is UNKNOWN.
        verifyDevice(true, serviceClone);
      }
    }
  }


  /**
   * Responses from ReceiveTask arrive with multicast=false. If the stored service with the same
   * uuid is the same device and already on, only its created time is reset and no fetch is made.
   * Otherwise the service info is fetched asynchronously: on success the fetched instance is
   * marked on and stored, and on failure the passed instance is marked off.
   */
  public final void verifyDevice(boolean multicast, SamsungMsfInstance instance) {

    // If it was discovered via multicast, assume it is ON
    if (!multicast) {
      SsdpInstance service = DeviceManager2.getInstance().servicesById.get(instance.serviceUuid);
      if (service != null && instance.isSameDevice((SamsungMsfInstance) service) && service.isStatusOn()) {
        service.resetCreatedTime();
        Logger.v(TAG, "VERIFIED ON->ON WITH MULTICAST: device=" + service.friendlyName + " serviceType=" + service.serviceType);
        return;
      }
    }

    // The check ignores case, so "unknown" also matches. Such a device cannot be fetched and is
    // left unchanged.
    if (instance.serviceURL.equalsIgnoreCase("UNKNOWN")) {
      Logger.v(TAG, "Service URL is UNKNOWN " + instance.formatRowLong());
      return;
    }

    // fetch the service info to verify the device
    final long startTime = System.currentTimeMillis();
    new ServiceInfoFetcher().fetch(instance, new ICommandCallback<SamsungMsfInstance>() {

      @Override
      public void onSuccess(SamsungMsfInstance msfInstance) {
        msfInstance.setStatusOn();
        msfInstance.useIpAsInternalMapId();
        // Elapsed time is measured from just before the fetch started, so it covers the whole
        // request round trip.
        long elapsedTime = System.currentTimeMillis() - startTime;

        // A false result from updateExistingService is treated as a new device, which is handed to
        // DeviceRegistry.addService.
        boolean updated = DeviceManager2.getInstance().updateExistingService(msfInstance);
        if (updated) {
          Logger.v(TAG, "VERIFIED ON->ON WITH JSON in t=" + elapsedTime + " device=" + msfInstance.friendlyName + " serviceType=" + msfInstance.serviceType);
        } else {
          Logger.v(TAG, "DISCOVERED ON WITH JSON in t=" + elapsedTime + " device=" + msfInstance.friendlyName + " serviceType=" + msfInstance.serviceType);
          DeviceRegistry.addService(msfInstance);
        }
      }

      @Override
      public void onFailure(BelsarioError e) {
        // e may be null, so the log message falls back to an empty string.
        String message = "";
        if (e != null) {
          message = e.getMessage();
        }
        Logger.i(TAG, "cmdGetServiceInfo failed! " + message);
        // a known device did not answer, so mark it off
        SsdpInstance service = DeviceManager2.getInstance().servicesById.get(instance.serviceUuid);
        if (service != null) {
          // Failures for unknown uuids are ignored, so a failed fetch never adds a new device. The
          // probed instance, not the stored service, is the one marked off and passed on.
          instance.setStatusOff();

          long elapsedTime = System.currentTimeMillis() - startTime;
          boolean updated = DeviceManager2.getInstance().updateExistingService(instance);
          if (updated) {
            Logger.v(TAG, "VERIFIED OFF->OFF WITH NOJSON in t=" + elapsedTime + " device=" + service.friendlyName + " serviceType=" + service.serviceType);
          } else {
            Logger.v(TAG, "DISCOVERED OFF WITH NO-JSON in t=" + elapsedTime + " device=" + service.friendlyName + " serviceType=" + service.serviceType);
            Logger.v(TAG, "old service =" + service.formatRowLong());
            Logger.v(TAG, "new service =" + instance.formatRowLong());
            DeviceRegistry.addService(instance);
          }
        }
      }
    });

  }

  //
  // Wifi lock
  //

  @SuppressLint("WifiManagerPotentialLeak")
  public final synchronized void acquireMulticastLock() {
    // The lock is created once and reused; it is reacquired only when not held, so repeated starts
    // do not stack acquisitions. With no context or WifiManager, discovery runs without a lock.
    if (multicastLock == null) {
      if (context != null) {
        WifiManager wifiManager = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
          multicastLock = wifiManager.createMulticastLock("MSF");
          multicastLock.acquire();
        }
      }
    } else {
      if (!multicastLock.isHeld()) {
        multicastLock.acquire();
      }
    }
  }

  public final synchronized void releaseMulticastLock() {

    // Only a held lock is released; the lock object is kept so the next acquireMulticastLock can
    // reuse it.
    if (multicastLock != null) {
      if (multicastLock.isHeld()) {
        multicastLock.release();
      }
    }
  }

  //
  // Inner classes
  //

  // ----------------------------------------------------------------------------------------------
  // <ReceiveTask>
  // ----------------------------------------------------------------------------------------------

  public class ReceiveTask implements Runnable {

    @Override
    public void run() {

      // ownSocket records this session's socket so that, at exit, the receiving flag is cleared
      // only if no newer session has replaced the socket.
      MsfDiscoveryClient ownSocket = socket;
      while (receiving) {
        try {
          // receiveResponse can return null, which is skipped. Each non-null response goes to
          // verifyDevice with multicast=false.
          SamsungMsfInstance instance = socket.receiveResponse();
          if (instance != null) {

            Logger.v(TAG,"MSF = " + instance.formatRowLong());
            // verification logic
            verifyDevice(false, instance);
          }

        } catch (SocketTimeoutException e) {
          // keep waiting
        } catch (SocketException e) {
          // socket closed, stop receiving
          break;
        } catch (IOException e) {
          // SocketTimeoutException and SocketException are subclasses of IOException, so they must
          // be caught first. This branch only logs other I/O errors and keeps looping.
          Logger.e(TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
          // do nothing
        }
      }
      // If stopScan and a new startSession have already installed another socket, the flag now
      // belongs to the new task and is left as it is.
      if (socket == ownSocket) {
        receiving = false;
      }
    }

  }

  // ----------------------------------------------------------------------------------------------
  // </ReceiveTask>
  // ----------------------------------------------------------------------------------------------

  // ----------------------------------------------------------------------------------------------
  // <ScanTask>
  // ----------------------------------------------------------------------------------------------

  public class ScanTask implements Runnable {

    @Override
    public void run() {
      // round only numbers the log lines; it restarts at 0 for each new task.
      int round = 0;
      MsfDiscoveryClient ownSocket = socket;
      while (scanning) {
        try {
          int sendInteval;

          // Example: while isActive() is true, rounds run every 2000 ms and stale devices older
          // than 4000 ms are re-verified; otherwise both values are 60000 ms.
          if (isActive()) {
            sendInteval = FAST_SCAN_INTERVAL_MS;
          } else {
            sendInteval = SLOW_SCAN_INTERVAL_MS;
          }

          round += 1;
          Logger.v(TAG, "----------------------------------");
          Logger.v(TAG, "MSF Scan Round = " + round);
          Logger.v(TAG, "----------------------------------");

          // Stale verification runs before each send, so the first round checks known devices
          // before any new discovery goes out.
          verifyStaleDevices(sendInteval);

          Logger.v(TAG, "----------------------------------");
          Logger.v(TAG, "MSF Scan Round = " + round + " : Scan mode = " + state);
          Logger.v(TAG, "----------------------------------");

          lastScanTime = System.currentTimeMillis();
          socket.sendDiscovery();
          // Sleeping after the send paces the rounds; cancel(true) from stopScan interrupts this
          // sleep and ends the loop.
          Thread.sleep(sendInteval);
        } catch (InterruptedException e) {
          Logger.d(TAG, "SendMSFDiscoverTask was interrupted");
          break;
        } catch (IOException e) {
          // A send failure ends scanning for this session; only a later startSession after the
          // flag is cleared starts a new task.
          Logger.d(TAG, "SendMSFDiscoverTask IOException");
          break;
        }
      }
      // Same ownership check as ReceiveTask: a stale task never clears the flag of a newer
      // session's task.
      if (socket == ownSocket) {
        scanning = false;
      }
    }

  }

  // ----------------------------------------------------------------------------------------------
  // </ScanTask>
  // ----------------------------------------------------------------------------------------------

}
