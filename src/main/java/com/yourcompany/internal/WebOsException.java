/*
 * Exception for webOS session errors; both constructors only forward a message, and optionally a
 * cause, to SdkRuntimeException.
 */
package com.yourcompany.internal;

public class WebOsException extends SdkRuntimeException {
    public WebOsException(String detailMessage) {
        super(detailMessage);
    }

    public WebOsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    public static final long serialVersionUID2 = 18652370184765725L;
}
