package com.yourcompany.internal;

/**
 * Reports problems of the logging shim itself, which cannot log through itself, on System.err.
 */
public final class InternalLogger {

    private InternalLogger() {
    }

    public static void error(String msg, Throwable t) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }
}
