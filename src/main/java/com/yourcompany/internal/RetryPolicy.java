/*
 * Tracks when the next attempt may run, as an elapsedRealtime timestamp plus a state code.
 * schedule sets a fixed delay with jitter, backoff picks a random delay under a doubling cap, and
 * reset waits the maximum delay. Callers poll isReady or getRemainingMillis.
 */
package com.yourcompany.internal;

import android.os.SystemClock;

/**
 * Schedules the next attempt, either after a fixed delay with jitter or
 * after a randomized exponential backoff.
 */
public class RetryPolicy {
    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------

    public static final int STATE_NONE = 0;

    public static final int STATE_IDLE_WAIT = 10;
    public static final int STATE_BACKOFF = 20;
    public static final int STATE_SCHEDULED = 30;

    public static final long BASE_DELAY_MS = 1000;
    public static final long JITTER_MAX_MS = 5000;
    public static final long MAX_DELAY_MS = 900000;
    public static final long DEFAULT_DELAY_MS = 900000;

    //--------------------------------------------------------------
    // Member Variables
    //--------------------------------------------------------------

    public int retryCount;
    public long nextAttemptAt = 0L;
    public int state = STATE_NONE;

    //--------------------------------------------------------------
    // RetryPolicy Public Methods
    //--------------------------------------------------------------

    public void schedule(long updateMs) {
        // Non-positive updateMs falls back to the default. Example: 60000 gives 60 s plus up to 5
        // s of jitter, while 2000000 is clamped to 900000 before jitter is added.
        long delay = updateMs > 0 ? updateMs : DEFAULT_DELAY_MS;
        retryCount = 0;
        nextAttemptAt = SystemClock.elapsedRealtime() + Math.min(delay, MAX_DELAY_MS) + randomJitterMs();
        state = STATE_SCHEDULED;
    }

    public void backoff() {
        // The cap is checked before the increment, so retryCount stops growing once its cap hits
        // the maximum. At retryCount 9 the cap 1000 << 10 exceeds 900000 and is clamped, so
        // retryCount stays 9.
        int nextRetryCount = getBackoffCapMs() < MAX_DELAY_MS ? retryCount + 1 : retryCount;
        retryCount = nextRetryCount;
        nextAttemptAt = SystemClock.elapsedRealtime() + randomBackoffMs();
        state = STATE_BACKOFF;
    }

    public void reset() {
        retryCount = 0;
        // Waits the full maximum delay with no jitter.
        nextAttemptAt = SystemClock.elapsedRealtime() + MAX_DELAY_MS;
        state = STATE_IDLE_WAIT;
    }

    public long getRemainingMillis() {
        // Clamped so that a past timestamp reads as 0, which is what isReady tests.
        return Math.max(0, nextAttemptAt - SystemClock.elapsedRealtime());
    }

    public boolean isReady() {
        return getRemainingMillis() == 0;
    }

    public int getState() {
        return this.state;
    }

    //--------------------------------------------------------------
    // RetryPolicy Helper Methods
    //--------------------------------------------------------------

    public final long getBackoffCapMs() {
        // Doubles per retry: retryCount 0 gives 2000 ms, 1 gives 4000 ms and 8 gives 512000 ms.
        long cap = BASE_DELAY_MS << (retryCount + 1);
        // The non-positive check catches a shift that overflows the long; in both cases the cap
        // becomes MAX_DELAY_MS.
        if (cap <= 0 || cap > MAX_DELAY_MS) {
            cap = MAX_DELAY_MS;
        }

        return cap;
    }

    public final long randomBackoffMs() {
        return (long) (Math.random() * getBackoffCapMs());
    }

    public final long randomJitterMs() {
        return (long) (Math.random() * JITTER_MAX_MS);
    }

}
