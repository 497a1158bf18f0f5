package com.yourcompany.internal;

/**
 * Logger factory that always returns the no-op logger
 */
public class SimpleLoggerFactory implements ILoggerFactory {

    @Override
    public LogSink getLogger(String name) {
        // The name is ignored; every caller gets the same shared instance.
        return NopLogger.INSTANCE;
    }

}
