package com.yourcompany.internal;

/**
 * Finds the logger registered under a name, for NamedSerializable. No logging backend is bound in
 * this SDK, so names resolve through the no-op factory, as MarkerFactoryProvider falls back to the
 * no-op marker factory.
 */
final class NameResolver {

    private static final ILoggerFactory FACTORY = new SimpleLoggerFactory();

    private NameResolver() {
    }

    static LogSink resolve(String name) {
        return FACTORY.getLogger(name);
    }
}
