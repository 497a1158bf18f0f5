/*
 * Integer log levels spaced ten apart, from TRACE at 0 up to ERROR at 40, plus a logger name
 * constant.
 */
package com.yourcompany.internal;

public class LogLevels {

    public static final int TRACE_LEVEL = 0;
    public static final int DEBUG_LEVEL = 10;
    public static final int INFO_LEVEL = 20;
    public static final int WARN_LEVEL = 30;
    public static final int ERROR_LEVEL = 40;

    public static final String SUBSTITUTE_LOGGER_NAME = "NA/SubstituteLogger";

}
