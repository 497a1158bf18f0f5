package tv.belsario.utils.Async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Where the SDK's work runs: "UI" is the main Looper, background work goes to a shared thread
 * pool, and scheduled tasks to a small scheduler.
 */
public final class AsyncManager {

    private static Handler uiHandler;
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "belsario-bg");
        t.setDaemon(true);
        return t;
    });
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "belsario-timer");
        t.setDaemon(true);
        return t;
    });

    private AsyncManager() {
    }

    private static synchronized Handler ui() {
        // A Looper prepared again (a new test, a new process) gets a new handler.
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ui().post(runnable);
        }
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMs) {
        ui().postDelayed(runnable, delayMs);
    }

    public static void cancelUIRunnable(Runnable runnable) {
        if (runnable != null) {
            ui().removeCallbacks(runnable);
        }
    }

    public static Future<?> runInBackground(Runnable runnable) {
        return BACKGROUND.submit(runnable);
    }

    public static ScheduledFuture<?> scheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        return SCHEDULER.schedule(runnable, delay, unit);
    }

    public static ScheduledFuture<?> scheduleTaskAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return SCHEDULER.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }
}
