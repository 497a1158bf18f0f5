/*
 * Each of the five levels trace, debug, info, warn and error has a plain message, one-argument,
 * two-argument, varargs and message-with-Throwable form, both with and without a HierarchyNode,
 * which makes fifty log methods. The level queries do not line up with those levels: there is no
 * trace query, error and info are queryable only without a node, and fatal and audit only with
 * one, and those two have no log methods.
 */
package com.yourcompany.internal;

/**
 * Logger with level checks and logging overloads, each also available with a node argument.
 */
public interface SubstituteLogger {

    /**
     * Interface fields are implicitly public static final, so this name is one shared constant for
     * every implementation.
     */
    String ROOT_LOGGER_NAME = "ROOT";

    String getName();

    /**
     * Root, debug and warn are the only levels that can be queried both with and without a node.
     */
    boolean isRootEnabled();

    void logDebug(String msg);

    void logDebug(String format, Object arg);

    /**
     * Calls with one or two arguments bind to these fixed overloads rather than to varargs, so no
     * argument array is built for them.
     */
    void logWarn(String format, Object arg1, Object arg2);

    void logWarn(String format, Object... arguments);

    /**
     * Because the second parameter is typed Throwable, a call passing a message and an exception
     * resolves to this form rather than to the one-argument format form, which is less specific.
     */
    void logInfo(String msg, Throwable t);

    boolean isDebugEnabled(HierarchyNode node);

    void logDebug(HierarchyNode node, String msg);

    void logError(HierarchyNode node, String format, Object arg);

    void logTrace(HierarchyNode node, String format, Object arg1, Object arg2);

    void logError(HierarchyNode node, String format, Object... arguments);

    void logDebug(HierarchyNode node, String msg, Throwable t);

    boolean isWarnEnabled();

    void logTrace(String msg);

    void logTrace(String format, Object arg);

    void logError(String format, Object arg1, Object arg2);

    void logError(String format, Object... arguments);

    void logDebug(String msg, Throwable t);

    /**
     * Fatal can be queried only with a node, and no method here logs at that level.
     */
    boolean isFatalEnabled(HierarchyNode node);

    void logError(HierarchyNode node, String msg);

    void logDebug(HierarchyNode node, String format, Object arg);

    void logDebug(HierarchyNode node, String format, Object arg1, Object arg2);

    void logTrace(HierarchyNode node, String format, Object... arguments);

    void logError(HierarchyNode node, String msg, Throwable t);

    boolean isDebugEnabled();

    void logWarn(String msg);

    void logWarn(String format, Object arg);

    void logInfo(String format, Object arg1, Object arg2);

    void logDebug(String format, Object... arguments);

    void logError(String msg, Throwable t);

    boolean isWarnEnabled(HierarchyNode node);

    void logWarn(HierarchyNode node, String msg);

    void logWarn(HierarchyNode node, String format, Object arg);

    void logWarn(HierarchyNode node, String format, Object arg1, Object arg2);

    void logInfo(HierarchyNode node, String format, Object... arguments);

    void logTrace(HierarchyNode node, String msg, Throwable t);

    boolean isErrorEnabled();

    void logInfo(String msg);

    void logInfo(String format, Object arg);

    void logInfo(String format, Object... arguments);

    void logDebug(String format, Object arg1, Object arg2);

    void logWarn(String msg, Throwable t);

    boolean isRootEnabled(HierarchyNode node);

    void logInfo(HierarchyNode node, String msg);

    void logInfo(HierarchyNode node, String format, Object arg);

    void logInfo(HierarchyNode node, String format, Object arg1, Object arg2);

    void logDebug(HierarchyNode node, String format, Object... arguments);

    void logInfo(HierarchyNode node, String msg, Throwable t);

    boolean isInfoEnabled();

    void logError(String msg);

    void logError(String format, Object arg);

    void logTrace(String format, Object arg1, Object arg2);

    void logTrace(String format, Object... arguments);

    void logTrace(String msg, Throwable t);

    boolean isAuditEnabled(HierarchyNode node);

    void logTrace(HierarchyNode node, String msg);

    void logTrace(HierarchyNode node, String format, Object arg);

    void logError(HierarchyNode node, String format, Object arg1, Object arg2);

    void logWarn(HierarchyNode node, String format, Object... arguments);

    void logWarn(HierarchyNode node, String msg, Throwable t);
}
