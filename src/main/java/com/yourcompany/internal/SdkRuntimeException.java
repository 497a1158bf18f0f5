/*
 * Unchecked exception for SDK errors, carrying a message and, optionally, the cause it wraps.
 */
package com.yourcompany.internal;

public class SdkRuntimeException extends RuntimeException {

    public static final long serialVersionUID = -360986353760294587L;

    public SdkRuntimeException(String message) {
        super(message);
    }

    public SdkRuntimeException(String message, Throwable t) {
        super(message, t);
    }
}
