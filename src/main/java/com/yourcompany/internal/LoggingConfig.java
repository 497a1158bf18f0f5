/*
 * Supplies the logger factory and the tag used when logging.
 */
package com.yourcompany.internal;

public interface LoggingConfig {

  public ILoggerFactory getLoggerFactory();

  public String getTag();

}
