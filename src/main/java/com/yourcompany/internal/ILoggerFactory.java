/*
 * Interface that returns a LogSink for a given name.
 */
package com.yourcompany.internal;

public interface ILoggerFactory {
    LogSink getLogger(String name);
}
