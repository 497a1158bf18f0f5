package com.yourcompany.internal;

/**
 * The level of one recorded log call, with the int value LogLevels (and LogSink's LEVEL_ values)
 * give it.
 */
public enum LogLevel {
    TRACE(LogLevels.TRACE_LEVEL),
    DEBUG(LogLevels.DEBUG_LEVEL),
    INFO(LogLevels.INFO_LEVEL),
    WARN(LogLevels.WARN_LEVEL),
    ERROR(LogLevels.ERROR_LEVEL);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public static LogLevel fromInt(int value) {
        for (LogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        throw new IllegalArgumentException("Level integer [" + value + "] not recognized.");
    }
}
