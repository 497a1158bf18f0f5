package com.yourcompany.internal;

import java.util.Queue;

/**
 * Logger that does not write anything itself: every call is recorded, with its level, marker,
 * message, thread name, arguments and throwable, as an entry in a queue.
 */


public class DefaultLogger implements LogSink {
    /**
     * Every is*Enabled method returns this constant, so no level or marker is ever filtered out
     * and every call below adds an entry.
     */
    static final boolean ENABLED = true;
    /**
     * The name is read from the owner once, here; a null owner throws at once. Every entry is
     * added to the caller's queue, which this class neither bounds nor drains.
     */
    public DefaultLogger(DelegatingLogger owner, Queue<CommandContext> records) {
        this.owner = owner;
        // Later changes to the owner's name are not seen, because getName() and every entry use
        // this copy.
        this.name = owner.getName();
        this.records = records;
    }

    DelegatingLogger owner;

    String name;

    /**
     * This class adds no locking, so logging from several threads at once relies on the queue
     * passed in. Queue.add throws if a capacity-restricted queue is full, so a full queue makes
     * the logging call throw.
     */
    Queue<CommandContext> records;

    /**
     * Messages with no arguments end up here, and so do messages with an explicit throwable. The
     * entry's argument array is null, not empty.
     */
    private void log(LogLevel type, HierarchyNode response, String message, Throwable cause) {
        log(type, response, message, null, cause);
    }

    /**
     * A single argument is always wrapped as an argument, even when it is a Throwable. Only the
     * overloads taking a Throwable parameter, or the two-argument and array paths, turn one into
     * the cause.
     */
    private void log(LogLevel type, HierarchyNode response, String message, Object arg) {
        log(type, response, message, new Object[]{arg}, null);
    }

    private void log(LogLevel type, HierarchyNode response, String message, Object arg1, Object arg2) {
        // Only the last of the two arguments is checked. With ("id {}", 42, ex) the entry gets
        // args [42] and cause ex; with (ex, 42) both stay in args.
        if (arg2 instanceof Throwable) {
            log(type, response, message, new Object[]{arg1}, (Throwable) arg2);
        } else {
            // Object[] plus Throwable is the most specific five-parameter overload, so the null
            // here, and the calls above, reach the recording method and not the two-argument one.
            log(type, response, message, new Object[]{arg1, arg2}, null);
        }
    }

    /**
     * The varargs methods land here. A throwable found by LogArguments is moved to the cause and
     * args is replaced by LogArguments.withoutThrowable's result. Otherwise args is stored
     * unchanged.
     */
    private void log(LogLevel type, HierarchyNode response, String message, Object[] args) {
        Throwable t = LogArguments.findThrowable(args);
        if (t != null) {
            args = LogArguments.withoutThrowable(args);
            log(type, response, message, args, t);
        } else {
            log(type, response, message, args, null);
        }
    }

    /**
     * All overloads end here, and each call makes exactly one entry. The timestamp and the thread
     * name belong to the calling thread at the moment of the call, not to whoever later reads the
     * queue.
     */
    private void log(LogLevel type, HierarchyNode response, String message, Object[] args, Throwable cause) {
        CommandContext entry = new CommandContext();

        entry.setTimestamp(System.currentTimeMillis());
        entry.setRequest(type);
        // The entry keeps a reference to the owning DelegatingLogger, not to this sink.
        entry.setSource(this.owner);
        // The logger name is stored through setMessage and the message or format text through
        // setLabel. Readers of CommandContext must use this mapping.
        entry.setMessage(this.name);
        entry.setResponse(response);
        entry.setLabel(message);
        entry.setDetail(Thread.currentThread().getName());
        // The array is stored as passed; for the varargs methods that is the caller's array.
        entry.setArguments(args);
        entry.setCause(cause);

        this.records.add(entry);
    }

    /**
     * Return the name of this <code>Logger</code> instance.
     *
     * @return name of this logger instance
     */
    public String getName() {
        return this.name;
    }

    /**
     * Is the logger instance enabled for the TRACE level?
     *
     * @return always true
     */
    public boolean isRootEnabled() {
        return ENABLED;
    }

    /**
     * Log a message at the TRACE level.
     *
     * @param msg the message string to be logged
     */
    public void logDebug(String msg) {
        // The cast picks the Throwable overload. A bare null would match both the Throwable and
        // Object[] overloads and would not compile.
        log(LogLevel.TRACE, null, msg, (Throwable) null);
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and argument.
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void logDebug(String format, Object arg) {
        // The argument is stored as a one-element array, even when it is a Throwable.
        log(LogLevel.TRACE, null, format, arg);
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void logWarn(String format, Object arg1, Object arg2) {
        log(LogLevel.TRACE, null, format, arg1, arg2);
    }

    /**
     * Log a message at the TRACE level according to the specified format
     * and arguments.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logWarn(String format, Object... arguments) {
        // arguments has static type Object[], so this resolves to the array overload, which pulls
        // out a throwable. Through the Object overload the whole array would be wrapped as one
        // argument.
        log(LogLevel.TRACE, null, format, arguments);
    }

    /**
     * Log an exception (throwable) at the TRACE level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void logInfo(String msg, Throwable t) {
        // t has static type Throwable, so it is stored as the cause and the argument array is
        // null.
        log(LogLevel.TRACE, null, msg, t);
    }


    /**
     * Is the logger instance enabled for the TRACE level and
     * the specified Marker?
     *
     * @param response the marker data specific to this log statement
     * @return always true
     */
    public boolean isDebugEnabled(HierarchyNode response) {
        return ENABLED;
    }

    /**
     * Log a message with the specific Marker at the TRACE level.
     *
     * @param response the marker data specific to this log statement
     * @param msg      the message string to be logged
     */
    public void logDebug(HierarchyNode response, String msg) {
        // The marker is stored with the entry; a null marker is stored as null.
        log(LogLevel.TRACE, response, msg, (Throwable) null);
    }

    /**
     * This method is similar to {@link #logDebug(String, Object)} method except that the
     * marker data is also taken into consideration.
     *
     * @param response the marker data specific to this log statement
     * @param format   the format string
     * @param arg      the argument
     */
    public void logError(HierarchyNode response, String format, Object arg) {
        log(LogLevel.TRACE, response, format, arg);
    }

    /**
     * This method is similar to {@link #logWarn(String, Object, Object)} method except that the
     * marker data is also taken into consideration.
     *
     * @param response the marker data specific to this log statement
     * @param format   the format string
     * @param arg1     the first argument
     * @param arg2     the second argument
     */
    public void logTrace(HierarchyNode response, String format, Object arg1, Object arg2) {
        log(LogLevel.TRACE, response, format, arg1, arg2);
    }

    /**
     * This method is similar to {@link #logWarn(String, Object...)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response  the marker data specific to this log statement
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logError(HierarchyNode response, String format, Object... arguments) {
        // As with the unmarked varargs form, a throwable among the arguments becomes the cause.
        log(LogLevel.TRACE, response, format, arguments);
    }

    /**
     * This method is similar to {@link #logInfo(String, Throwable)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response the marker for this log statement
     * @param msg      the message accompanying the exception
     * @param t        the exception (throwable) to log
     */
    public void logDebug(HierarchyNode response, String msg, Throwable t) {
        log(LogLevel.TRACE, response, msg, t);
    }

    /**
     * Is the logger instance enabled for the DEBUG level?
     *
     * @return always true
     */
    public boolean isWarnEnabled() {
        return ENABLED;
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg the message string to be logged
     */
    public void logTrace(String msg) {
        log(LogLevel.DEBUG, null, msg, (Throwable) null);
    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and argument.
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void logTrace(String format, Object arg) {
        log(LogLevel.DEBUG, null, format, arg);
    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void logError(String format, Object arg1, Object arg2) {
        log(LogLevel.DEBUG, null, format, arg1, arg2);
    }

    /**
     * Log a message at the DEBUG level according to the specified format
     * and arguments.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logError(String format, Object... arguments) {
        log(LogLevel.DEBUG, null, format, arguments);
    }

    /**
     * Log an exception (throwable) at the DEBUG level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void logDebug(String msg, Throwable t) {
        log(LogLevel.DEBUG, null, msg, t);
    }

    /**
     * Is the logger instance enabled for the DEBUG level and
     * the specified Marker?
     *
     * @param response the marker data specific to this log statement
     * @return always true
     */
    public boolean isFatalEnabled(HierarchyNode response) {
        return ENABLED;
    }

    /**
     * Log a message with the specific Marker at the DEBUG level.
     *
     * @param response the marker specific to this log statement
     * @param msg      the message string to be logged
     */
    public void logError(HierarchyNode response, String msg) {
        log(LogLevel.DEBUG, response, msg, (Throwable) null);
    }

    /**
     * This method is similar to {@link #logTrace(String, Object)} method except that the
     * marker data is also taken into consideration.
     *
     * @param response the marker specific to this log statement
     * @param format   the format string
     * @param arg      the argument
     */
    public void logDebug(HierarchyNode response, String format, Object arg) {
        log(LogLevel.DEBUG, response, format, arg);
    }

    /**
     * This method is similar to {@link #logError(String, Object, Object)}
     * method except that the marker data is also taken into consideration.
     *
     * @param response the marker specific to this log statement
     * @param format   the format string
     * @param arg1     the first argument
     * @param arg2     the second argument
     */
    public void logDebug(HierarchyNode response, String format, Object arg1, Object arg2) {
        log(LogLevel.DEBUG, response, format, arg1, arg2);
    }

    /**
     * This method is similar to {@link #logError(String, Object...)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response  the marker specific to this log statement
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logTrace(HierarchyNode response, String format, Object... arguments) {
        log(LogLevel.DEBUG, response, format, arguments);
    }

    /**
     * This method is similar to {@link #logDebug(String, Throwable)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response the marker for this log statement
     * @param msg      the message accompanying the exception
     * @param t        the exception (throwable) to log
     */
    public void logError(HierarchyNode response, String msg, Throwable t) {
        log(LogLevel.DEBUG, response, msg, t);
    }


    /**
     * Is the logger instance enabled for the INFO level?
     *
     * @return always true
     */
    public boolean isDebugEnabled() {
        return ENABLED;
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg the message string to be logged
     */
    public void logWarn(String msg) {
        log(LogLevel.INFO, null, msg, (Throwable) null);
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and argument.
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void logWarn(String format, Object arg) {
        log(LogLevel.INFO, null, format, arg);
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and arguments.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void logInfo(String format, Object arg1, Object arg2) {
        log(LogLevel.INFO, null, format, arg1, arg2);
    }

    /**
     * Log a message at the INFO level according to the specified format
     * and arguments.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logDebug(String format, Object... arguments) {
        log(LogLevel.INFO, null, format, arguments);
    }

    /**
     * Log an exception (throwable) at the INFO level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void logError(String msg, Throwable t) {
        log(LogLevel.INFO, null, msg, t);
    }

    /**
     * Is the logger instance enabled for the INFO level and
     * the specified Marker?
     *
     * @param response the marker data specific to this log statement
     * @return always true
     */
    public boolean isWarnEnabled(HierarchyNode response) {
        return ENABLED;
    }

    /**
     * Log a message with the specific Marker at the INFO level.
     *
     * @param response The marker specific to this log statement
     * @param msg      the message string to be logged
     */
    public void logWarn(HierarchyNode response, String msg) {
        log(LogLevel.INFO, response, msg, (Throwable) null);
    }

    /**
     * This method is similar to {@link #logWarn(String, Object)} method except that the
     * marker data is also taken into consideration.
     *
     * @param response the marker specific to this log statement
     * @param format   the format string
     * @param arg      the argument
     */
    public void logWarn(HierarchyNode response, String format, Object arg) {
        log(LogLevel.INFO, response, format, arg);
    }

    /**
     * This method is similar to {@link #logInfo(String, Object, Object)}
     * method except that the marker data is also taken into consideration.
     *
     * @param response the marker for this log statement
     * @param format   the format string
     * @param arg1     the first argument
     * @param arg2     the second argument
     */
    public void logWarn(HierarchyNode response, String format, Object arg1, Object arg2) {
        log(LogLevel.INFO, response, format, arg1, arg2);
    }

    /**
     * This method is similar to {@link #logDebug(String, Object...)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response  the marker specific to this log statement
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logInfo(HierarchyNode response, String format, Object... arguments) {
        log(LogLevel.INFO, response, format, arguments);
    }

    /**
     * This method is similar to {@link #logError(String, Throwable)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response the marker for this log statement
     * @param msg      the message accompanying the exception
     * @param t        the exception (throwable) to log
     */
    public void logTrace(HierarchyNode response, String msg, Throwable t) {
        log(LogLevel.INFO, response, msg, t);
    }


    /**
     * Is the logger instance enabled for the WARN level?
     *
     * @return always true
     */
    public boolean isErrorEnabled() {
        return ENABLED;
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg the message string to be logged
     */
    public void logInfo(String msg) {
        log(LogLevel.WARN, null, msg, (Throwable) null);
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and argument.
     *
     * @param format the format string
     * @param arg    the argument
     */
    public void logInfo(String format, Object arg) {
        log(LogLevel.WARN, null, format, arg);
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     *
     * @param format the format string
     * @param arg1   the first argument
     * @param arg2   the second argument
     */
    public void logDebug(String format, Object arg1, Object arg2) {
        log(LogLevel.WARN, null, format, arg1, arg2);
    }

    /**
     * Log a message at the WARN level according to the specified format
     * and arguments.
     *
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logInfo(String format, Object... arguments) {
        log(LogLevel.WARN, null, format, arguments);
    }

    /**
     * Log an exception (throwable) at the WARN level with an
     * accompanying message.
     *
     * @param msg the message accompanying the exception
     * @param t   the exception (throwable) to log
     */
    public void logWarn(String msg, Throwable t) {
        log(LogLevel.WARN, null, msg, t);
    }


    /**
     * Is the logger instance enabled for the WARN level and
     * the specified Marker?
     *
     * @param response the marker data specific to this log statement
     * @return always true
     */
    public boolean isRootEnabled(HierarchyNode response) {
        return ENABLED;
    }

    /**
     * Log a message with the specific Marker at the WARN level.
     *
     * @param response the marker specific to this log statement
     * @param msg      the message string to be logged
     */
    public void logInfo(HierarchyNode response, String msg) {
        log(LogLevel.WARN, response, msg, (Throwable) null);
    }

    /**
     * This method is similar to {@link #logInfo(String, Object)} method except that the
     * marker data is also taken into consideration.
     *
     * @param response the marker specific to this log statement
     * @param format   the format string
     * @param arg      the argument
     */
    public void logInfo(HierarchyNode response, String format, Object arg) {
        log(LogLevel.WARN, response, format, arg);
    }

    /**
     * This method is similar to {@link #logDebug(String, Object, Object)}
     * method except that the marker data is also taken into consideration.
     *
     * @param response the marker for this log statement
     * @param format   the format string
     * @param arg1     the first argument
     * @param arg2     the second argument
     */
    public void logInfo(HierarchyNode response, String format, Object arg1, Object arg2) {
        log(LogLevel.WARN, response, format, arg1, arg2);
    }

    /**
     * This method is similar to {@link #logInfo(String, Object...)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response  the marker specific to this log statement
     * @param format    the format string
     * @param arguments the arguments
     */
    public void logDebug(HierarchyNode response, String format, Object... arguments) {
        log(LogLevel.WARN, response, format, arguments);
    }

    /**
     * This method is similar to {@link #logWarn(String, Throwable)}
     * method except that the marker data is also taken into
     * consideration.
     *
     * @param response the marker for this log statement
     * @param msg      the message accompanying the exception
     * @param t        the exception (throwable) to log
     */
    public void logInfo(HierarchyNode response, String msg, Throwable t) {
        log(LogLevel.WARN, response, msg, t);
    }


    /**
     * Is the logger instance enabled for the ERROR level?
     *
     * @return always true
     */
    public boolean isInfoEnabled() {
        return ENABLED;
    }


    /**
     * Records the message at ERROR level with no marker and no arguments.
     */
    public void logError(String msg) {
        log(LogLevel.ERROR, null, msg, (Throwable) null);
    }

    /**
     * Records at ERROR; a lone argument is kept as an argument, never as the cause.
     */
    public void logError(String format, Object arg) {
        log(LogLevel.ERROR, null, format, arg);
    }

    /**
     * Records at ERROR; a Throwable given as the second argument becomes the cause.
     */
    public void logTrace(String format, Object arg1, Object arg2) {
        log(LogLevel.ERROR, null, format, arg1, arg2);
    }

    /**
     * Records at ERROR through the array overload, so a throwable in arguments becomes the cause.
     */
    public void logTrace(String format, Object... arguments) {
        log(LogLevel.ERROR, null, format, arguments);
    }

    /**
     * Records at ERROR with t as the cause and no arguments.
     */
    public void logTrace(String msg, Throwable t) {
        log(LogLevel.ERROR, null, msg, t);
    }

    /**
     * Is the logger instance enabled for the ERROR level and
     * the specified Marker?
     *
     * @param response the marker data specific to this log statement
     * @return always true
     */
    public boolean isAuditEnabled(HierarchyNode response) {
        return ENABLED;
    }

    /**
     * Marker forms of the ERROR group follow, with the same argument and cause handling as the
     * unmarked forms.
     */
    public void logTrace(HierarchyNode response, String msg) {
        log(LogLevel.ERROR, response, msg, (Throwable) null);
    }

    public void logTrace(HierarchyNode response, String format, Object arg) {
        log(LogLevel.ERROR, response, format, arg);
    }

    public void logError(HierarchyNode response, String format, Object arg1, Object arg2) {
        log(LogLevel.ERROR, response, format, arg1, arg2);
    }

    public void logWarn(HierarchyNode response, String format, Object... arguments) {
        log(LogLevel.ERROR, response, format, arguments);
    }

    public void logWarn(HierarchyNode response, String msg, Throwable t) {
        log(LogLevel.ERROR, response, msg, t);
    }

    /**
     * The int level is one of LogSink's LEVEL_ values. The name passed in is not stored: the entry
     * carries this logger's name like every other call.
     */
    public void log(HierarchyNode node, String name, int logLevel, String message, Object[] parameters,
            Throwable throwable) {
        log(LogLevel.fromInt(logLevel), node, message, parameters, throwable);
    }


}
