/*
 * Holds a log message with its optional format arguments and throwable, read back through getters
 * only.
 */
package com.yourcompany.internal;

public class LogMessage {

    /**
     * Shared instance whose message, args and throwable are all null.
     */
    public static LogMessage EMPTY = new LogMessage(null);

    private String message;
    private Throwable throwable;
    private Object[] args;

    public LogMessage(String message) {
        // The one-argument form leaves args and throwable null.
        this(message, null, null);
    }

    public LogMessage(String message, Object[] args, Throwable e) {
        this.message = message;
        this.throwable = e;
        this.args = args;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getArgs() {
        return args;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
