package tv.belsario.example.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone around the example app under Robolectric: its Wi-Fi and its main thread. Used before
 * the app exists (Wi-Fi at process start) and while it runs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Joins or leaves the Wi-Fi. Before the app is created (a lazily loaded application) this only
     * sets what the system will report; afterwards the system's network callbacks hear of it.
     */
    public static void wifi(boolean on, boolean appRunning) {
        android.net.NetworkInfo info = ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on);
        if (!appRunning) {
            new ShadowConnectivityManager().setActiveNetworkInfo(info);
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (on) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        idle();
    }

    /**
     * The phone has a consumer IR service but no IR emitter (as most phones): powering a TV on
     * falls to Wake-on-LAN.
     */
    public static void noIrEmitter() throws ClassNotFoundException {
        Class<? extends android.os.IInterface> ir = Class.forName("android.hardware.IConsumerIrService").asSubclass(android.os.IInterface.class);
        org.robolectric.shadows.ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, ir, (android.os.IInterface)
                java.lang.reflect.Proxy.newProxyInstance(ir.getClassLoader(), new Class<?>[]{ir}, (proxy, method, args) -> false));
    }

    /**
     * Before a test starts the app again in the same Robolectric sandbox: forgets what a new
     * process would not have (the SDK's entry points, and androidx MediaRouter's global router,
     * which would still hold the previous test's framework router).
     */
    public static void newProcess() throws ReflectiveOperationException {
        tv.belsario.api.BelsarioContext.instance = null;
        tv.belsario.utils.appstatemonitor.AppStateMonitor.instance = null;
        java.lang.reflect.Field global = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
    }

    /** A UDP port free on this machine now (for the SDK's SSDP multicast socket, which a stand-in TV announces itself to). */
    public static int freeUdpPort() throws java.net.SocketException {
        try (java.net.DatagramSocket probe = new java.net.DatagramSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread until the condition holds or the time is up; returns the condition.
     * The main thread's clock moves with the time that passes, so delayed work comes due as on a
     * phone.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
