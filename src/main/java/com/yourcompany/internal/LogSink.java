/*
 * Logging sink contract: severity levels spaced ten apart from verbose 0 to error 40, plus one log
 * call carrying node, name, level, message, parameters and throwable.
 */
package com.yourcompany.internal;

public interface LogSink extends SubstituteLogger {

	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 10;
	public static final int LEVEL_INFO = 20;
	public static final int LEVEL_WARN = 30;
	public static final int LEVEL_ERROR = 40;
	
	public void log(HierarchyNode node, String name, int logLevel, String message, 
			Object[] parameters, Throwable throwable);
}
