package com.yourcompany.internal;

import java.util.Arrays;

/**
 * Helpers for a log call's argument array: a Throwable in the last place is the call's cause.
 */
public final class LogArguments {

    private LogArguments() {
    }

    /**
     * The last element when it is a Throwable, else null (also for a null or empty array).
     */
    public static Throwable findThrowable(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        Object last = args[args.length - 1];
        return last instanceof Throwable ? (Throwable) last : null;
    }

    /**
     * A copy of args without its last element.
     */
    public static Object[] withoutThrowable(Object[] args) {
        if (args == null || args.length == 0) {
            throw new IllegalStateException("non-sensical empty or null argument array");
        }
        return Arrays.copyOf(args, args.length - 1);
    }
}
