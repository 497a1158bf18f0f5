/*
 * Discovers network devices over SSDP by sending periodic searches and following each reply with a
 * fetch of the device's description XML. startSession opens an SsdpSocket and starts up to three
 * background tasks. SearchSender verifies known services and then sends one search per active
 * target each round, while MulticastReceiver and UnicastReceiver read replies and pass them to
 * fetchServiceInfo. That method either confirms a known service without a request or fetches its
 * XML and updates DeviceManager2 or adds to DeviceRegistry. Volatile flags shared by the tasks and
 * stopScan control the loops, and onActivate must run before initScanPostConfig for the base
 * targets to be sent.
 */
package com.yourcompany.internal;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SsdpScanner extends ScannerBase {
    public static final String PERFORMANCE_TAG = "SSDPPerformance";
    public static final String TAG = "pa";
    /**
     * Set on the first getInstance call; the constructor stays public, so other instances can
     * still be made.
     */
    public static SsdpScanner instance;
    /**
     * Search period when isActive() is false; also the idle limit in verifyServices, below which
     * an in-use service is not verified again.
     */
    public static final long LONG_INTERVAL_MS = 60000;
    /**
     * Search period when isActive() is true; verifyServices turns it into a 4000 ms age threshold.
     */
    public static final long SHORT_INTERVAL_MS = 2000;
    public boolean acceptAllSearchTargets;
    /**
     * Targets actually sent each round; rebuilt by initScanPostConfig and iterated by
     * SearchSender.
     */
    public ArrayList<String> activeSearchTargets = new ArrayList<>();
    public Future<?> multicastTask;
    /**
     * This flag and the unicast and send flags are volatile because startSession and stopScan set
     * them on one thread while the background loops poll them on others.
     */
    public volatile boolean multicastReceiving;
    public boolean scanEnabled;
    public ArrayList<String> searchTargets = new ArrayList<>();
    /**
     * Wall-clock time of the latest search burst, used only to log reply latency; -1 before the
     * first round.
     */
    public long sendTimeMillis = -1;
    public volatile boolean sendLoopRunning = false;
    public Future<?> sendTask;
    public SsdpSocket socket;
    public Future<?> unicastTask;
    public volatile boolean unicastReceiving;
    /**
     * Source of per-request ids for log lines; reset to 0 by each startSession and incremented
     * under the instance lock.
     */
    public long requestCounter;

    /**
     * Fills the four base targets and points activeSearchTargets at the same list object, so the
     * two names share one list until initScanPostConfig replaces it.
     */
    @Override
    public void onActivate() {
        this.searchTargets = new ArrayList<>();
        this.searchTargets.add("urn:dial-multiscreen-org:service:dial:1");
        this.searchTargets.add("urn:lge-com:service:webos-second-screen:1");
        this.searchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        this.searchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");
        this.activeSearchTargets = this.searchTargets;
        this.acceptAllSearchTargets = false;
    }

    /**
     * Rebuilds the active list from scratch. In ACTIVE SDK mode, feature flags decide whether the
     * WAN, WIFI and ECP targets are added, and searchTargets is appended at the end. Example:
     * ACTIVE mode with only the ECP flag on, after onActivate, gives roku:ecp followed by the four
     * base targets, five in all. In other modes the list holds only the base targets. A fresh list
     * is used so these additions never touch searchTargets.
     */
    @Override
    public void initScanPostConfig() {
        this.acceptAllSearchTargets = false;
        this.activeSearchTargets = new ArrayList<>();
        if (ConfigManager.getInstance().getSdkMode() == SDKMode.ACTIVE) {
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets")) {
                Logger.i(TAG, "Setting YES to accepting all search targets");
                this.acceptAllSearchTargets = true;
            } else {
                Logger.i(TAG, "Setting NO to accepting all search targets");
                this.acceptAllSearchTargets = false;
            }
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN")) {
                Logger.i(TAG, "Adding WAN device search targets");
                this.activeSearchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(TAG, "Skipping WAN device search targets");
            }
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI")) {
                Logger.i(TAG, "Adding WIFI device search targets");
                this.activeSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(TAG, "Skipping WIFI device search targets");
            }
            if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.ssdp.shouldSearchForECP", true)) {
                Logger.i(TAG, "Adding ECP device search targets");
                this.activeSearchTargets.add("roku:ecp");
            } else {
                Logger.i(TAG, "Skipping ECP device search targets");
            }
        }
        this.activeSearchTargets.addAll(this.searchTargets);
    }

    @Override
    public void startSession() {
        Logger.d(TAG, "Starting scan");
        this.requestCounter = 0;
        // An open socket is reused. If opening fails, the socket is dropped and the method returns
        // before any task starts, so a later call tries again.
        if (this.socket == null) {
            SsdpSocket ssdpSocket = new SsdpSocket();
            this.socket = ssdpSocket;
            try {
                ssdpSocket.openSockets();
            } catch (Exception e) {
                Logger.w(TAG, "Failed SSDPSocket init " + e.toString());
                this.socket = null;
                return;
            }
        }
        // Each flag is set before its task is submitted, so the new loop sees true on its first
        // check; a flag that is still true keeps the task from being started twice. The multicast
        // receiver also needs scanEnabled.
        if (!this.multicastReceiving && this.scanEnabled) {
            this.multicastReceiving = true;
            this.multicastTask = AsyncManager.runInBackground(new MulticastReceiver());
        }
        if (!this.unicastReceiving) {
            this.unicastReceiving = true;
            this.unicastTask = AsyncManager.runInBackground(new UnicastReceiver());
        }
        if (!this.sendLoopRunning) {
            this.sendLoopRunning = true;
            this.sendTask = AsyncManager.runInBackground(new SearchSender());
        }
    }

    /**
     * This does nothing. stopScan() is what stops the tasks and closes the socket.
     */
    @Override
    public void stopSession() {
    }

    @Override
    public void stopScan() {
        Logger.d(TAG, "Stopping scan");
        // Flags are cleared first so the loops end at their next check. cancel(true) interrupts
        // the tasks, which ends SearchSender's sleep with InterruptedException. The socket is then
        // closed and nulled, so the next startSession opens a new one.
        this.sendLoopRunning = false;
        this.multicastReceiving = false;
        this.unicastReceiving = false;
        Future<?> future = this.sendTask;
        if (future != null) {
            future.cancel(true);
        }
        Future<?> future2 = this.multicastTask;
        if (future2 != null) {
            future2.cancel(true);
        }
        Future<?> future3 = this.unicastTask;
        if (future3 != null) {
            future3.cancel(true);
        }
        SsdpSocket ssdpSocket = this.socket;
        if (ssdpSocket != null) {
            ssdpSocket.closeSockets();
            this.socket = null;
        }
    }

    /**
     * Checks every SSDP service in DeviceManager2.servicesById and verifies it again when its age
     * has reached the threshold, when it is off or verifying, or in every case when
     * discoveryPeriod is -1. A chosen service that is in use with idle time under LONG_INTERVAL_MS
     * is skipped. Otherwise it is marked in use and active, and its XML is fetched through
     * fetchServiceInfo with the flag true, which bypasses the lookup shortcut.
     */
    @VisibleForTesting
    public void verifyServices(long discoveryPeriod) {
        // With the short discovery period, only services older than 4 s are verified again.
        long timeInterval;
        if (discoveryPeriod == SHORT_INTERVAL_MS) {
            timeInterval = 4000;
        } else {
            timeInterval = discoveryPeriod;
        }
        for (SsdpInstance existingService : DeviceManager2.getInstance().servicesById.values()) {
            if (existingService.serviceType.isSsdp()) {
                SsdpInstance2 existingSsdpService = (SsdpInstance2) existingService;
                // Example with discoveryPeriod 2000: a service aged 3000 ms that is on and not
                // verifying is left alone; with discoveryPeriod -1 it is verified regardless of
                // age.
                if (existingSsdpService.getAgeMillis() >= timeInterval || discoveryPeriod == -1 || existingSsdpService.isStatusOff() || existingSsdpService.isStatusVerifying()) {
                    if (existingSsdpService.isInUse() && existingSsdpService.getIdleMillis() < LONG_INTERVAL_MS) {
                        Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + existingSsdpService.friendlyName + " serviceType=" + existingSsdpService.serviceType.toString());
                        continue;
                    }
                    Logger.d(TAG, "VERIFYING: [" + existingSsdpService.isInUse() + ", " + existingSsdpService.getIdleMillis() + "] device=" + existingSsdpService.friendlyName + " serviceType=" + existingSsdpService.serviceType.toString() + " XML=" + existingSsdpService.xmlUrl);
                    existingSsdpService.markInUse();
                    existingSsdpService.markActive();
                    fetchServiceInfo(true, new SsdpInstance2(existingSsdpService));
                } else {
                    Logger.d(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + existingService.friendlyName + " serviceType=" + existingService.serviceType.toString());
                }
            }
        }
    }

    /**
     * Gives each call a request id, then decides whether an XML fetch is needed. With multicast
     * false, the service is looked up by serviceUuid and then by uuid(). A match that is the same
     * device and already on only has its created time reset, and no request is made. Otherwise,
     * unless xmlUrl is NONE, the XML is requested asynchronously and the callback updates or adds
     * the service.
     */
    public void fetchServiceInfo(boolean multicast, final SsdpInstance2 instance2) {
        final long requestId;
        // Synchronized because both receiver threads and the sender thread, through
        // verifyServices, call this; read and increment form one step, so ids are unique within a
        // session.
        synchronized (this) {
            requestId = this.requestCounter;
            this.requestCounter = 1 + requestId;
        }
        Logger.d(TAG, "[" + requestId + "] In GET SERVICE INFO: service= " + instance2);
        if (!multicast) {
            SsdpInstance2 existing = (SsdpInstance2) DeviceManager2.getInstance().servicesById.get(instance2.serviceUuid);
            String uuid = instance2.uuid();
            // The second lookup is skipped when uuid() is NONE, so such a service is matched only
            // by serviceUuid.
            if (existing == null && !uuid.equalsIgnoreCase("NONE")) {
                existing = (SsdpInstance2) DeviceManager2.getInstance().servicesById.get(uuid);
            }
            if (existing == null) {
                String str = TAG;
                Logger.v(str, "[" + requestId + "] Existing service is null: " + instance2.formatRowShort());
            } else if (instance2.isSameDevice(existing)) {
                if (existing.isStatusOn()) {
                    existing.resetCreatedTime();
                    Logger.d(TAG, "[" + requestId + "] VERIFIED ON->ON WITH MULTICAST: device=" + existing.friendlyName + " serviceType=" + existing.serviceType);
                    return;
                }
            } else {
                String str2 = TAG;
                Logger.v(str2, "[" + requestId + "] Multicast mismatch! " + instance2.formatRowShort() + " , " + existing.formatRowShort());
            }
        }
        // With no description URL there is nothing to fetch, so the service is neither added nor
        // updated.
        if (instance2.xmlUrl.equalsIgnoreCase("NONE")) {
            Logger.v(PERFORMANCE_TAG, "[" + requestId + "] Service URL is NONE " + instance2.formatRowLong());
            return;
        }
        final long start = System.currentTimeMillis();
        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");
        Logger.v(PERFORMANCE_TAG, "Timestamp = " + start);
        Logger.v(PERFORMANCE_TAG, instance2.formatRowLong());
        Logger.v(PERFORMANCE_TAG, "---------- REQUEST Instance dump----------");
        new SsdpRequestSender().fetchServiceInfo(instance2.xmlUrl, instance2, new ICommandCallback<SsdpInstance2>() {

            @Override // tv.belsario.utils.ICommandCallback
            public void onSuccess(SsdpInstance2 serviceSuccess) {
                // The reply is marked on. updateExistingService returning true means a known
                // service was refreshed; otherwise the reply is registered as a new service.
                serviceSuccess.setStatusOn();
                long end = System.currentTimeMillis();
                Logger.v(SsdpScanner.PERFORMANCE_TAG, "---------- SUCCESS Instance dump----------");
                Logger.v(SsdpScanner.PERFORMANCE_TAG, "Timestamp = " + end);
                Logger.v(SsdpScanner.PERFORMANCE_TAG, serviceSuccess.formatRowLong());
                Logger.v(SsdpScanner.PERFORMANCE_TAG, "----------SUCCESS Instance dump----------");
                long time = end - start;
                if (DeviceManager2.getInstance().updateExistingService(serviceSuccess)) {
                    Logger.d(SsdpScanner.TAG, "[" + requestId + "]VERIFIED ON->ON WITH XML in t=" + time + " device=" + serviceSuccess.friendlyName + " serviceType=" + serviceSuccess.serviceType);
                    return;
                }
                Logger.d(SsdpScanner.TAG, "[" + requestId + "]DISCOVERED ON WITH XML in t=" + time + " device=" + serviceSuccess.friendlyName + " serviceType=" + serviceSuccess.serviceType);
                DeviceRegistry.addService(serviceSuccess);
            }

            @Override // tv.belsario.utils.ICommandCallback
            public void onFailure(BelsarioError error) {
                String errorMessage = "";
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                String str = SsdpScanner.TAG;
                Logger.d(str, String.format("[%d] cmdGetServiceInfo failed for URL=%s error=%s", Long.valueOf(requestId), instance2.xmlUrl, errorMessage));
                // Only services already known by serviceUuid change state on failure: they are
                // marked off and then updated or added again. A new service whose XML fetch failed
                // is only logged.
                SsdpInstance existingService = DeviceManager2.getInstance().servicesById.get(instance2.serviceUuid);
                if (existingService != null) {
                    instance2.setStatusOff();
                    long end = System.currentTimeMillis();
                    Logger.v(SsdpScanner.PERFORMANCE_TAG, "---------- FAILURE Instance dump----------");
                    Logger.v(SsdpScanner.PERFORMANCE_TAG, "Timestamp = " + end);
                    Logger.v(SsdpScanner.PERFORMANCE_TAG, instance2.formatRowLong());
                    Logger.v(SsdpScanner.PERFORMANCE_TAG, "----------FAILURE Instance dump----------");
                    long time = end - start;
                    if (DeviceManager2.getInstance().updateExistingService(instance2)) {
                        Logger.d(str, "[" + requestId + "]VERIFIED OFF->OFF WITH NOXML in t=" + time + " device=" + existingService.friendlyName + " serviceType=" + existingService.serviceType);
                    } else {
                        StringBuilder append = new StringBuilder().append("[").append(requestId).append("]DISCOVERED OFF WITH NOXML in t=").append(time).append(" device=").append(existingService.friendlyName).append(" serviceType=").append(existingService.serviceType);
                        Logger.d(str, append.toString());
                        Logger.v(str, "old service =" + existingService.formatRowLong());
                        Logger.v(str, "new service =" + instance2.formatRowLong());
                        DeviceRegistry.addService(instance2);
                    }
                } else {
                    Logger.w(SsdpScanner.TAG, "[" + requestId + "]FAILED to get XML for new service");
                }
            }
        });
    }

    public boolean isSending() {
        return this.sendLoopRunning;
    }

    public void setSending(boolean v) {
        this.sendLoopRunning = v;
    }

    public boolean isMulticastReceiving() {
        return this.multicastReceiving;
    }

    public void setMulticastReceiving(boolean v) {
        this.multicastReceiving = v;
    }

    public boolean isUnicastReceiving() {
        return this.unicastReceiving;
    }

    public void setUnicastReceiving(boolean v) {
        this.unicastReceiving = v;
    }

    public boolean isScanEnabled() {
        return this.scanEnabled;
    }

    public void setScanEnabled(boolean v) {
        this.scanEnabled = v;
    }

    public Future<?> getSendTask() {
        return this.sendTask;
    }

    public void setSendTask(Future<?> v) {
        this.sendTask = v;
    }

    public Future<?> getMulticastTask() {
        return this.multicastTask;
    }

    public void setMulticastTask(Future<?> v) {
        this.multicastTask = v;
    }

    public Future<?> getUnicastTask() {
        return this.unicastTask;
    }

    public void setUnicastTask(Future<?> v) {
        this.unicastTask = v;
    }

    public ArrayList<String> getSearchTargets() {
        return this.searchTargets;
    }

    public void setSearchTargets(ArrayList<String> v) {
        this.searchTargets = v;
    }

    public ArrayList<String> getActiveSearchTargets() {
        return this.activeSearchTargets;
    }

    public void setActiveSearchTargets(ArrayList<String> v) {
        this.activeSearchTargets = v;
    }

    public boolean isAcceptAllSearchTargets() {
        return this.acceptAllSearchTargets;
    }

    public void setAcceptAllSearchTargets(boolean v) {
        this.acceptAllSearchTargets = v;
    }

    /**
     * scanEnabled starts true, so startSession launches the multicast receiver unless
     * setScanEnabled(false) is called first.
     */
    public SsdpScanner() {
        super(DiscoveryProtocol.SSDP);
        this.multicastReceiving = false;
        this.unicastReceiving = false;
        this.scanEnabled = true;
        this.requestCounter = 0;
    }

    /**
     * Creates the instance on the first call and returns it afterwards; the Context argument is
     * not read.
     */
    public static SsdpScanner getInstance(Context context) {
        if (instance == null) {
            instance = new SsdpScanner();
        }
        return instance;
    }

    /**
     * startSession sets its flag; it clears it on exit, unless a later session has replaced its socket.
     * An IOException ends the loop.
     */
    public class MulticastReceiver implements Runnable {
        public MulticastReceiver() {
        }

        @Override // java.lang.Runnable
        public void run() {
            SsdpSocket ownSocket = SsdpScanner.this.socket;
            while (SsdpScanner.this.multicastReceiving) {
                try {
                    // Reads through the current socket field on each pass rather than ownSocket; a
                    // null result is skipped and the loop goes on.
                    SsdpInstance2 service = SsdpScanner.this.socket.receiveMulticast();
                    if (service != null) {
                        Logger.v(SsdpScanner.TAG, "SSDP multicast response time=" + Long.toString(System.currentTimeMillis() - SsdpScanner.this.sendTimeMillis) + " for videoURL=" + service.xmlUrl);
                        SsdpScanner.this.fetchServiceInfo(false, service);
                    }
                } catch (IOException e) {
                    Logger.d(SsdpScanner.TAG, "MulticastRecvSSDPTask IOException");
                    break;
                }
            }
            if (SsdpScanner.this.socket == ownSocket) {
                SsdpScanner.this.multicastReceiving = false;
            }
        }
    }

    /**
     * Same loop as MulticastReceiver but reading unicast replies, and started whether or not
     * scanEnabled is set.
     */
    public class UnicastReceiver implements Runnable {
        public UnicastReceiver() {
        }

        @Override // java.lang.Runnable
        public void run() {
            // The socket captured here is compared on exit so that a task outliving stopScan and a
            // new startSession does not clear the new session's flag.
            SsdpSocket ownSocket = SsdpScanner.this.socket;
            while (SsdpScanner.this.unicastReceiving) {
                try {
                    SsdpInstance2 service = SsdpScanner.this.socket.receiveUnicast();
                    if (service != null) {
                        Logger.v(SsdpScanner.TAG, "SSDP unicast response time=" + Long.toString(System.currentTimeMillis() - SsdpScanner.this.sendTimeMillis) + " for videoURL=" + service.xmlUrl);
                        SsdpScanner.this.fetchServiceInfo(false, new SsdpInstance2(service));
                    }
                } catch (IOException e) {
                    Logger.d(SsdpScanner.TAG, "UnicastRecvSSDPTask IOException");
                    break;
                }
            }
            if (SsdpScanner.this.socket == ownSocket) {
                SsdpScanner.this.unicastReceiving = false;
            }
        }
    }

    /**
     * Each round picks the period from isActive(), 2000 or 60000 ms. It verifies known services,
     * records sendTimeMillis, sends one search per active target and sleeps for the period.
     * Example: in the active state with five targets, five searches go out about every 2 s plus
     * verification time. An interrupt, such as from cancel(true) in stopScan, or an IOException
     * from sending ends the loop.
     */
    public class SearchSender implements Runnable {
        public SearchSender() {
        }

        @Override // java.lang.Runnable
        public void run() {
            int round = 0;
            SsdpSocket ownSocket = SsdpScanner.this.socket;
            while (SsdpScanner.this.sendLoopRunning) {
                try {
                    long discoveryPeriod = SsdpScanner.isActive() ? SsdpScanner.SHORT_INTERVAL_MS : SsdpScanner.LONG_INTERVAL_MS;
                    round++;
                    Logger.d(SsdpScanner.TAG, "----------------------------------");
                    Logger.d(SsdpScanner.TAG, "SSDP Scan Round = " + round + " : Verification");
                    Logger.d(SsdpScanner.TAG, "----------------------------------");
                    SsdpScanner.this.verifyServices(discoveryPeriod);
                    Logger.d(SsdpScanner.TAG, "----------------------------------");
                    Logger.d(SsdpScanner.TAG, "SSDP Scan Round = " + round + " : Scan mode = " + ScannerBase.state);
                    Logger.d(SsdpScanner.TAG, "----------------------------------");
                    SsdpScanner.this.sendTimeMillis = System.currentTimeMillis();
                    for (String searchTarget : SsdpScanner.this.activeSearchTargets) {
                        SsdpScanner.this.socket.sendSearch(searchTarget);
                    }
                    Thread.sleep(discoveryPeriod);
                } catch (InterruptedException e) {
                    Logger.d(SsdpScanner.TAG, "SendSSDPTask sleep failed");
                    break;
                } catch (IOException e2) {
                    Logger.d(SsdpScanner.TAG, "SendSSDPTask IOException");
                    break;
                }
            }
            // Cleared only if no newer session has replaced the socket, so a new session's sender
            // flag stays set.
            if (SsdpScanner.this.socket == ownSocket) {
                SsdpScanner.this.sendLoopRunning = false;
            }
        }
    }
}
