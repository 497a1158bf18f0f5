/*
 * Every call goes through log(), which checks the static level and writes with Log.println under a
 * tag prefixed with "Belsario.". A throwable's stack trace is appended on a new line.
 */
package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log. VERBOSE lets everything through, INFO drops verbose and debug lines, NONE
 * silences the log.
 */
public final class Logger {

    public enum TYPE {
        VERBOSE,
        INFO,
        NONE
    }

    private static final String PREFIX = "Belsario.";
    /**
     * Volatile, so a level set on one thread applies to logging from any other; defaults to INFO.
     */
    private static volatile TYPE logLevel = TYPE.INFO;

    private Logger() {
    }

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        logLevel = level;
    }

    private static boolean allows(int priority) {
        switch (logLevel) {
            case VERBOSE:
                return true;
            case INFO:
                // Android priorities rise from VERBOSE to ERROR, so INFO passes info, warn and
                // error lines.
                return priority >= Log.INFO;
            default:
                // NONE, the only remaining constant, drops every line.
                return false;
        }
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        if (!allows(priority)) {
            return;
        }
        // String.valueOf turns a null message into "null".
        String text = t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t);
        Log.println(priority, PREFIX + tag, text);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /** Logs where a state that should never happen was reached, with the caller's stack. */
    public static void wtf() {
        // Logged at ERROR, so it shows at VERBOSE and INFO but not at NONE.
        log(Log.ERROR, "WTF", "Unexpected state", new IllegalStateException("What a terrible failure"));
    }
}
