/*
 * Measures wall-clock milliseconds since the first mark and since the latest one; reset clears
 * both so the next mark starts a new run.
 */
package com.yourcompany.internal;

import java.util.Calendar;

public class ElapsedTimer {

    public long startTime;
    public long lastTime;

    public void reset() {
        startTime = 0;
        lastTime = 0;
    }

    public void mark() {
        lastTime = Calendar.getInstance().getTimeInMillis();
        // Zero means "not started", so only the first mark after construction or reset sets
        // startTime.
        if (startTime == 0) {
            startTime = lastTime;
        }
    }

    public int getElapsedSinceStart() {
        long time = Calendar.getInstance().getTimeInMillis();
        // A clock reading not after the mark yields 0 rather than a negative value.
        if (time > startTime) {
            return (int) Math.ceil(time - startTime);
        }
        return 0;
    }

    public int getElapsedSinceLast() {
        long time = Calendar.getInstance().getTimeInMillis();
        if (time > lastTime) {
            return (int) Math.ceil(time - lastTime);
        }
        return 0;
    }
}
