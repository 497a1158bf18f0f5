/*
 * Implements LogSink as a named forwarder whose real target can be swapped at run time. Every
 * logging and level-check call goes through resolveDelegate. It picks the delegate set by
 * setDelegate if there is one, else NopLogger.INSTANCE when the instance was built with noOp, else
 * a DefaultLogger. That DefaultLogger is created on first use and given this logger and the event
 * queue. supportsLogMethod and invokeLog add a reflective path that passes a whole LogEvent to the
 * delegate's public log(LogEvent) method, when it has one. Equality and hashing use the name
 * alone.
 */
package com.yourcompany.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger implements LogSink {
    /**
     * Identity of this logger: getName returns it, and equals and hashCode compare only it, so two
     * instances with the same name are equal whatever their delegates.
     */
    private final String name;
    /**
     * Volatile so that a delegate installed by setDelegate on one thread is seen by later calls on
     * other threads; null means resolveDelegate falls back to the no-op or default logger.
     */
    private volatile LogSink delegate;
    /**
     * Cached outcome of supportsLogMethod: null until the first check, then true or false for
     * every later call; setDelegate does not reset it.
     */
    private Boolean logMethodSupported;
    /**
     * The delegate's public log(LogEvent) method found by supportsLogMethod; it is assigned only
     * when that lookup succeeds.
     */
    private Method logMethod;
    /**
     * Created by getDefaultLogger on first need and reused for the rest of this instance's life.
     */
    private DefaultLogger defaultLogger;
    /**
     * When true and no delegate is set, calls go to NopLogger.INSTANCE instead of the default
     * logger.
     */
    private final boolean noOp;
    /**
     * Only handed to the DefaultLogger when it is created; this class does not read it otherwise.
     */
    private Queue<CommandContext> eventQueue;

    /**
     * Leaves delegate unset, so until setDelegate is called every call resolves to the no-op or
     * default logger, according to noOp.
     */
    public DelegatingLogger(String name, Queue<CommandContext> eventQueue, boolean noOp) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.noOp = noOp;
    }

    /**
     * Builds the DefaultLogger on the first call, giving it this instance and the event queue, and
     * returns that same object afterwards; only reached when no delegate is set and noOp is false.
     */
    private LogSink getDefaultLogger() {
        if (defaultLogger == null) {
            defaultLogger = new DefaultLogger(this, eventQueue);
        }
        return defaultLogger;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * This method and every overridden LogSink method below forward their arguments unchanged to
     * resolveDelegate(). The target is chosen again on each call, so a delegate set later takes
     * over at once.
     */
    @Override
    public boolean isRootEnabled() {
        return resolveDelegate().isRootEnabled();
    }

    @Override
    public void logDebug(String msg) {
        resolveDelegate().logDebug(msg);
    }

    @Override
    public void logDebug(String format, Object arg) {
        resolveDelegate().logDebug(format, arg);
    }

    @Override
    public void logWarn(String format, Object arg1, Object arg2) {
        resolveDelegate().logWarn(format, arg1, arg2);
    }

    @Override
    public void logWarn(String format, Object... arguments) {
        resolveDelegate().logWarn(format, arguments);
    }

    @Override
    public void logInfo(String msg, Throwable t) {
        resolveDelegate().logInfo(msg, t);
    }

    @Override
    public boolean isDebugEnabled(HierarchyNode marker) {
        return resolveDelegate().isDebugEnabled(marker);
    }

    @Override
    public void logDebug(HierarchyNode marker, String msg) {
        resolveDelegate().logDebug(marker, msg);
    }

    @Override
    public void logError(HierarchyNode marker, String format, Object arg) {
        resolveDelegate().logError(marker, format, arg);
    }

    @Override
    public void logTrace(HierarchyNode marker, String format, Object arg1, Object arg2) {
        resolveDelegate().logTrace(marker, format, arg1, arg2);
    }

    @Override
    public void logError(HierarchyNode marker, String format, Object... arguments) {
        resolveDelegate().logError(marker, format, arguments);
    }

    @Override
    public void logDebug(HierarchyNode marker, String msg, Throwable t) {
        resolveDelegate().logDebug(marker, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return resolveDelegate().isWarnEnabled();
    }

    @Override
    public void logTrace(String msg) {
        resolveDelegate().logTrace(msg);
    }

    @Override
    public void logTrace(String format, Object arg) {
        resolveDelegate().logTrace(format, arg);
    }

    @Override
    public void logError(String format, Object arg1, Object arg2) {
        resolveDelegate().logError(format, arg1, arg2);
    }

    @Override
    public void logError(String format, Object... arguments) {
        resolveDelegate().logError(format, arguments);
    }

    @Override
    public void logDebug(String msg, Throwable t) {
        resolveDelegate().logDebug(msg, t);
    }

    @Override
    public boolean isFatalEnabled(HierarchyNode marker) {
        return resolveDelegate().isFatalEnabled(marker);
    }

    @Override
    public void logError(HierarchyNode marker, String msg) {
        resolveDelegate().logError(marker, msg);
    }

    @Override
    public void logDebug(HierarchyNode marker, String format, Object arg) {
        resolveDelegate().logDebug(marker, format, arg);
    }

    @Override
    public void logDebug(HierarchyNode marker, String format, Object arg1, Object arg2) {
        resolveDelegate().logDebug(marker, format, arg1, arg2);
    }

    @Override
    public void logTrace(HierarchyNode marker, String format, Object... arguments) {
        resolveDelegate().logTrace(marker, format, arguments);
    }

    @Override
    public void logError(HierarchyNode marker, String msg, Throwable t) {
        resolveDelegate().logError(marker, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return resolveDelegate().isDebugEnabled();
    }

    @Override
    public void logWarn(String msg) {
        resolveDelegate().logWarn(msg);
    }

    @Override
    public void logWarn(String format, Object arg) {
        resolveDelegate().logWarn(format, arg);
    }

    @Override
    public void logInfo(String format, Object arg1, Object arg2) {
        resolveDelegate().logInfo(format, arg1, arg2);
    }

    @Override
    public void logDebug(String format, Object... arguments) {
        resolveDelegate().logDebug(format, arguments);
    }

    @Override
    public void logError(String msg, Throwable t) {
        resolveDelegate().logError(msg, t);
    }

    @Override
    public boolean isWarnEnabled(HierarchyNode marker) {
        return resolveDelegate().isWarnEnabled(marker);
    }

    @Override
    public void logWarn(HierarchyNode marker, String msg) {
        resolveDelegate().logWarn(marker, msg);
    }

    @Override
    public void logWarn(HierarchyNode marker, String format, Object arg) {
        resolveDelegate().logWarn(marker, format, arg);
    }

    @Override
    public void logWarn(HierarchyNode marker, String format, Object arg1, Object arg2) {
        resolveDelegate().logWarn(marker, format, arg1, arg2);
    }

    @Override
    public void logInfo(HierarchyNode marker, String format, Object... arguments) {
        resolveDelegate().logInfo(marker, format, arguments);
    }

    @Override
    public void logTrace(HierarchyNode marker, String msg, Throwable t) {
        resolveDelegate().logTrace(marker, msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return resolveDelegate().isErrorEnabled();
    }

    @Override
    public void logInfo(String msg) {
        resolveDelegate().logInfo(msg);
    }

    @Override
    public void logInfo(String format, Object arg) {
        resolveDelegate().logInfo(format, arg);
    }

    @Override
    public void logDebug(String format, Object arg1, Object arg2) {
        resolveDelegate().logDebug(format, arg1, arg2);
    }

    @Override
    public void logInfo(String format, Object... arguments) {
        resolveDelegate().logInfo(format, arguments);
    }

    @Override
    public void logWarn(String msg, Throwable t) {
        resolveDelegate().logWarn(msg, t);
    }

    @Override
    public boolean isRootEnabled(HierarchyNode marker) {
        return resolveDelegate().isRootEnabled(marker);
    }

    @Override
    public void logInfo(HierarchyNode marker, String msg) {
        resolveDelegate().logInfo(marker, msg);
    }

    @Override
    public void logInfo(HierarchyNode marker, String format, Object arg) {
        resolveDelegate().logInfo(marker, format, arg);
    }

    @Override
    public void logInfo(HierarchyNode marker, String format, Object arg1, Object arg2) {
        resolveDelegate().logInfo(marker, format, arg1, arg2);
    }

    @Override
    public void logDebug(HierarchyNode marker, String format, Object... arguments) {
        resolveDelegate().logDebug(marker, format, arguments);
    }

    @Override
    public void logInfo(HierarchyNode marker, String msg, Throwable t) {
        resolveDelegate().logInfo(marker, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return resolveDelegate().isInfoEnabled();
    }

    @Override
    public void logError(String msg) {
        resolveDelegate().logError(msg);
    }

    @Override
    public void logError(String format, Object arg) {
        resolveDelegate().logError(format, arg);
    }

    @Override
    public void logTrace(String format, Object arg1, Object arg2) {
        resolveDelegate().logTrace(format, arg1, arg2);
    }

    @Override
    public void logTrace(String format, Object... arguments) {
        resolveDelegate().logTrace(format, arguments);
    }

    @Override
    public void logTrace(String msg, Throwable t) {
        resolveDelegate().logTrace(msg, t);
    }

    @Override
    public boolean isAuditEnabled(HierarchyNode marker) {
        return resolveDelegate().isAuditEnabled(marker);
    }

    @Override
    public void logTrace(HierarchyNode marker, String msg) {
        resolveDelegate().logTrace(marker, msg);
    }

    @Override
    public void logTrace(HierarchyNode marker, String format, Object arg) {
        resolveDelegate().logTrace(marker, format, arg);
    }

    @Override
    public void logError(HierarchyNode marker, String format, Object arg1, Object arg2) {
        resolveDelegate().logError(marker, format, arg1, arg2);
    }

    @Override
    public void logWarn(HierarchyNode marker, String format, Object... arguments) {
        resolveDelegate().logWarn(marker, format, arguments);
    }

    @Override
    public void logWarn(HierarchyNode marker, String msg, Throwable t) {
        resolveDelegate().logWarn(marker, msg, t);
    }

    /**
     * The generic form with an explicit name and numeric level is forwarded as is; its name
     * argument is the caller's, not this logger's own name field.
     */
    @Override
    public void log(HierarchyNode marker, String name, int logLevel, String message, Object[] parameters,
            Throwable throwable) {
        resolveDelegate().log(marker, name, logLevel, message, parameters, throwable);
    }

    /**
     * Comparing getClass rather than using instanceof means an instance of a subclass is never
     * equal to a plain DelegatingLogger, even with the same name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DelegatingLogger that = (DelegatingLogger) o;

        if (!name.equals(that.name)) return false;

        return true;
    }

    /**
     * Uses only the name, so loggers that equals treats as equal share a hash code.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Resolution order: an explicit delegate wins, otherwise noOp selects the shared NopLogger,
     * otherwise the lazily built DefaultLogger. Example: with noOp false and no delegate, calls
     * reach the DefaultLogger; after setDelegate(x), every later call reaches x.
     */
    public LogSink resolveDelegate() {
        if (delegate != null) {
            return delegate;
        }
        if (noOp) {
            return NopLogger.INSTANCE;
        }
        return getDefaultLogger();
    }

    /**
     * Replaces the target for all later calls; passing null sends calls back to the fallback chain
     * in resolveDelegate.
     */
    public void setDelegate(LogSink delegate) {
        this.delegate = delegate;
    }

    /**
     * Looks up a public method named log taking a LogEvent on the delegate's runtime class;
     * getMethod also finds inherited public methods. It stores both the outcome and the Method, so
     * the reflection runs once. It reads the delegate field directly, so setDelegate has to have
     * been called first.
     */
    public boolean supportsLogMethod() {
        if (logMethodSupported != null) {
            return logMethodSupported;
        }
        try {
            logMethod = delegate.getClass().getMethod("log", LogEvent.class);
            logMethodSupported = true;
        } catch (NoSuchMethodException e) {
            logMethodSupported = false;
        }
        return logMethodSupported;
    }

    /**
     * Calls the delegate's log(LogEvent) through the cached Method when supportsLogMethod reports
     * that it exists, and otherwise does nothing. Reflection exceptions, including an exception
     * thrown inside the delegate's method, are caught and the event is not passed on.
     */
    public void invokeLog(LogEvent event) {
        if (supportsLogMethod()) {
            try {
                logMethod.invoke(delegate, event);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
    }

    /**
     * True while no delegate has been set, that is, while calls go to the no-op or default
     * fallback.
     */
    public boolean isDelegateUnset() {
        return delegate == null;
    }

    /**
     * Tests the set delegate, not the resolved one: with no delegate and noOp true, calls go to
     * NopLogger, yet this returns false.
     */
    public boolean isNoOpDelegate() {
        return delegate instanceof NopLogger;
    }
}
