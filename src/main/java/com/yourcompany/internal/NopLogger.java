package com.yourcompany.internal;

/**
 * This logger is in fact a NOP logger which takes any logging call made to it and just drops them on the floor,
 * similarly to /dev/null on UNIX-like platforms.
 */
public class NopLogger extends AbstractLogger {
    private static final long VERSION_UID = -517220405410904473L;

    /**
     * The logger holds no state, so this single instance can serve every caller.
     */
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public String getName() {
        // Fixed name, reported no matter where this logger is used.
        return "NOP";
    }

    /**
     * Every is*Enabled method returns false, so callers that check first skip building messages.
     * Every log method has an empty body and discards its message, arguments and throwable, so
     * nothing is ever written.
     */
    public final boolean isDebugEnabled() {
        return false;
    }

    public final void debug(final String msg, final Object arg) {
    }

    public final void debug(final String msg, final Object arg0, final Object arg1) {
    }

    public final void debug(final String msg, final Object... arguments) {
    }

    public final void debug(final String msg) {
    }

    public final void debug(final String msg, Throwable t) {
    }

    public final boolean isInfoEnabled() {
        return false;
    }

    public final void info(final String msg, final Object arg) {
    }

    public final void info(final String msg, final Object arg0, final Object arg1) {
    }

    public final void info(final String msg, final Object... arguments) {
    }

    public final void info(final String msg) {
    }

    public final void info(String msg, Throwable e) {
    }

    public final boolean isVerboseEnabled() {
        return false;
    }

    public final void verbose(final String msg) {
    }

    public final void verbose(final String msg, final Object arg) {
    }

    public final void verbose(final String msg, final Object arg0, final Object arg1) {
    }

    public final void verbose(final String msg, final Object... arguments) {
    }

    public final void verbose(final String msg, Throwable t) {
    }

    public final boolean isWarnEnabled() {
        return false;
    }

    public final void warn(final String msg) {
    }

    public final void warn(final String msg, final Object arg) {
    }

    public final void warn(final String msg, final Object arg0, final Object arg1) {
    }

    public final void warn(final String msg, final Object... arguments) {
    }

    public final void warn(final String msg, Throwable t) {
    }

    public final boolean isErrorEnabled() {
        return false;
    }

    public final void error(final String msg) {
    }

    public final void error(String msg, final Object arg) {
    }

    public final void error(String msg, final Object arg0, final Object arg1) {
    }

    public final void error(String msg, final Object... arguments) {
    }

    public final void error(String msg, Throwable t) {
    }
}
