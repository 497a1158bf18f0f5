/*
 * Implements a logger whose every level check returns false and whose every logging method has an
 * empty body, so a call costs only the argument evaluation at the call site. Callers can share the
 * static INSTANCE. The plain overloads and the HierarchyNode overloads behave the same way, and
 * all of them are final, so a subclass cannot turn output back on.
 */
package com.yourcompany.internal;

/**
 * This logger is in fact a NOP logger which takes any logging call made to it and just drops them on the floor,
 * similarly to /dev/null on UNIX-like platforms.
 */
public class NopLogger extends NamedSerializable {
    private static final long VERSION_UID = -517220405410904473L;

    /**
     * One shared instance; the class declares no instance fields, so callers can reuse it rather
     * than construct more.
     */
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public String getName() {
        // Returns the same constant name for every instance.
        return "NOP";
    }

    /**
     * Returning false lets callers guard expensive message building with this check and skip it
     * entirely.
     */
    public final boolean isDebugEnabled() {
        return false;
    }

    public final void logDebug(final String msg, final Object arg) {
    }

    public final void logDebug(final String msg, final Object arg0, final Object arg1) {
    }

    /**
     * For varargs overloads the Java caller still builds the argument array before the call; only
     * a false guard check avoids that cost.
     */
    public final void logDebug(final String msg, final Object... arguments) {
    }

    public final void logDebug(final String msg) {
    }

    /**
     * The Throwable is dropped too, so no stack trace is printed or kept.
     */
    public final void logDebug(final String msg, Throwable t) {
    }

    public final boolean isInfoEnabled() {
        return false;
    }

    public final void logInfo(final String msg, final Object arg) {
    }

    public final void logInfo(final String msg, final Object arg0, final Object arg1) {
    }

    public final void logInfo(final String msg, final Object... arguments) {
    }

    public final void logInfo(final String msg) {
    }

    /**
     * Same as the other logInfo forms: the throwable is discarded.
     */
    public final void logInfo(String msg, Throwable e) {
    }

    /**
     * isRootEnabled sits with the trace methods and, like every guard here, reports false.
     */
    public final boolean isRootEnabled() {
        return false;
    }

    public final void logTrace(final String msg) {
    }

    public final void logTrace(final String msg, final Object arg) {
    }

    public final void logTrace(final String msg, final Object arg0, final Object arg1) {
    }

    public final void logTrace(final String msg, final Object... arguments) {
    }

    public final void logTrace(final String msg, Throwable t) {
    }

    /**
     * Warnings are suppressed as well; nothing in this class ever reports a level as enabled.
     */
    public final boolean isWarnEnabled() {
        return false;
    }

    public final void logWarn(final String msg) {
    }

    public final void logWarn(final String msg, final Object arg) {
    }

    public final void logWarn(final String msg, final Object arg0, final Object arg1) {
    }

    public final void logWarn(final String msg, final Object... arguments) {
    }

    public final void logWarn(final String msg, Throwable t) {
    }

    /**
     * Even the error level is off, so failures routed through this logger leave no trace.
     */
    public final boolean isErrorEnabled() {
        return false;
    }

    public final void logError(final String msg) {
    }

    /**
     * The logError forms with a non-final msg parameter behave exactly like the final ones.
     */
    public final void logError(String msg, final Object arg) {
    }

    public final void logError(String msg, final Object arg0, final Object arg1) {
    }

    public final void logError(String msg, final Object... arguments) {
    }

    public final void logError(String msg, Throwable t) {
    }

    /**
     * The node forms ignore the node and, like the ones above, drop the call. log(...) drops it too.
     */
    public final boolean isDebugEnabled(HierarchyNode node) {
        // The node argument is never read; the answer is false whatever node is passed, including
        // null.
        return false;
    }

    public final void logDebug(HierarchyNode node, final String msg) {
    }

    public final void logDebug(HierarchyNode node, final String msg, final Object arg) {
    }

    public final void logDebug(HierarchyNode node, final String msg, final Object arg0, final Object arg1) {
    }

    public final void logDebug(HierarchyNode node, final String msg, final Object... arguments) {
    }

    public final void logDebug(HierarchyNode node, final String msg, Throwable t) {
    }

    /**
     * isAuditEnabled is the guard that sits with the node forms of logInfo.
     */
    public final boolean isAuditEnabled(HierarchyNode node) {
        return false;
    }

    public final void logInfo(HierarchyNode node, final String msg) {
    }

    public final void logInfo(HierarchyNode node, final String msg, final Object arg) {
    }

    public final void logInfo(HierarchyNode node, final String msg, final Object arg0, final Object arg1) {
    }

    public final void logInfo(HierarchyNode node, final String msg, final Object... arguments) {
    }

    public final void logInfo(HierarchyNode node, final String msg, Throwable t) {
    }

    public final boolean isRootEnabled(HierarchyNode node) {
        return false;
    }

    public final void logTrace(HierarchyNode node, final String msg) {
    }

    public final void logTrace(HierarchyNode node, final String msg, final Object arg) {
    }

    public final void logTrace(HierarchyNode node, final String msg, final Object arg0, final Object arg1) {
    }

    public final void logTrace(HierarchyNode node, final String msg, final Object... arguments) {
    }

    public final void logTrace(HierarchyNode node, final String msg, Throwable t) {
    }

    public final boolean isWarnEnabled(HierarchyNode node) {
        return false;
    }

    public final void logWarn(HierarchyNode node, final String msg) {
    }

    public final void logWarn(HierarchyNode node, final String msg, final Object arg) {
    }

    public final void logWarn(HierarchyNode node, final String msg, final Object arg0, final Object arg1) {
    }

    public final void logWarn(HierarchyNode node, final String msg, final Object... arguments) {
    }

    public final void logWarn(HierarchyNode node, final String msg, Throwable t) {
    }

    /**
     * isFatalEnabled is the guard that sits with the node forms of logError.
     */
    public final boolean isFatalEnabled(HierarchyNode node) {
        return false;
    }

    public final void logError(HierarchyNode node, final String msg) {
    }

    public final void logError(HierarchyNode node, final String msg, final Object arg) {
    }

    public final void logError(HierarchyNode node, final String msg, final Object arg0, final Object arg1) {
    }

    public final void logError(HierarchyNode node, final String msg, final Object... arguments) {
    }

    public final void logError(HierarchyNode node, final String msg, Throwable t) {
    }

    /**
     * The generic entry point ignores the level value too, so no level, message, parameters or
     * throwable reach any output.
     */
    public final void log(HierarchyNode node, String name, int logLevel, String message, Object[] parameters,
            Throwable throwable) {
    }
}
