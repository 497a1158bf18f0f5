/*
 * Each execute() starts a new run, numbered by the run counter. Every callback carries that number
 * and is ignored once finished is set or a later run has begun, which is how cancel, timeout and
 * re-execution drop stale answers. attempt() wraps the user callback so each attempt answers at
 * most once, and retry() schedules the next attempt after retryDelay on the UI thread. finish() is
 * the single gate that ends a run and clears its timer.
 */
package tv.belsario.utils;

import tv.belsario.utils.Async.AsyncManager;

/**
 * An asynchronous action with retries and a time limit. execute() runs action(); a failure runs it
 * again while retries are left, and when the time limit passes before an answer the callback gets
 * EXCEEDED_TIMEOUT. The callback is called once; answers after that, or after cancel(), are dropped.
 */
public abstract class Command<T> {

    public String LOG_TAG = getClass().getSimpleName();

    private int retries;
    private long timeoutMs;
    /**
     * Number of the latest run; an answer tagged with an older number is stale.
     */
    private int run;
    /**
     * True when no run is active; it starts true, so cancel() before execute() does nothing.
     */
    private boolean finished = true;
    private Runnable timeoutTask;

    public abstract void action(ICommandCallback<T> callback);

    public Command<T> setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public Command<T> setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public int getRetries() {
        return retries;
    }

    public long getTimeout() {
        return timeoutMs;
    }

    /** Waits before the given retry (1 for the first); none by default. */
    protected long retryDelay(int retry) {
        return 0;
    }

    public void execute(final ICommandCallback<T> callback) {
        final int thisRun;
        synchronized (this) {
            thisRun = ++run;
            finished = false;
            // Drops the previous run's timer so it cannot end this new run.
            cancelTimeout();
            if (timeoutMs > 0) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // Fires only if the run is still current; finish() marks it done, so later
                        // answers from action() are discarded.
                        if (finish(thisRun)) {
                            Logger.d(LOG_TAG, "Command timed out after " + timeoutMs + " ms");
                            a();
                            if (callback != null) {
                                callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", LOG_TAG + " timed out"));
                            }
                        }
                    }
                };
                AsyncManager.runOnUIDelayed(timeoutTask, timeoutMs);
            }
        }
        attempt(thisRun, 0, callback);
    }

    private void attempt(final int thisRun, final int attempt, final ICommandCallback<T> callback) {
        // Per-attempt flag: an action that calls both onSuccess and onFailure, or one of them
        // twice, is heard only the first time.
        final boolean[] answered = new boolean[1];
        try {
            action(new ICommandCallback<T>() {
                @Override
                public void onSuccess(T result) {
                    if (once(answered) && finish(thisRun) && callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    if (!once(answered) || !isCurrent(thisRun)) {
                        return;
                    }
                    // attempt counts from 0. With retries = 2 the action runs up to three times:
                    // failures at attempts 0 and 1 retry, and the failure at attempt 2 reaches the
                    // callback.
                    if (attempt < retries) {
                        Logger.v(LOG_TAG, "Retry " + (attempt + 1) + " of " + retries + " after " + error);
                        retry(thisRun, attempt + 1, callback);
                    } else if (finish(thisRun) && callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG, "Command action threw", e);
            // A synchronous throw from action() ends the run at once, without retrying.
            if (finish(thisRun) && callback != null) {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", String.valueOf(e.getMessage())));
            }
        }
    }

    private void retry(final int thisRun, final int attempt, final ICommandCallback<T> callback) {
        long delay = retryDelay(attempt);
        if (delay <= 0) {
            attempt(thisRun, attempt, callback);
        } else {
            AsyncManager.runOnUIDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the delay elapses, because cancel, timeout or a new execute()
                    // may have ended this run meanwhile.
                    if (isCurrent(thisRun)) {
                        attempt(thisRun, attempt, callback);
                    }
                }
            }, delay);
        }
    }

    private static synchronized boolean once(boolean[] answered) {
        if (answered[0]) {
            return false;
        }
        answered[0] = true;
        return true;
    }

    private synchronized boolean isCurrent(int thisRun) {
        return !finished && thisRun == run;
    }

    /**
     * Returns true for at most one caller per run, so only that caller delivers a result to the
     * user callback.
     */
    private synchronized boolean finish(int thisRun) {
        if (!isCurrent(thisRun)) {
            return false;
        }
        finished = true;
        cancelTimeout();
        return true;
    }

    /**
     * Called only while holding this object's lock, from execute, finish and cancel.
     */
    private void cancelTimeout() {
        if (timeoutTask != null) {
            AsyncManager.cancelUIRunnable(timeoutTask);
            timeoutTask = null;
        }
    }

    /** Stops the command: the callback hears nothing more from this run. */
    public void cancel() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            cancelTimeout();
        }
        // a() runs outside the lock; MetaCommand overrides it to cancel its inner command.
        a();
    }

    /** Hook that subclasses override; the base runs it when a run is cancelled or times out. */
    public void a() {
    }
}
