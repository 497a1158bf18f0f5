/*
 * Runtime exception for Samsung MSF errors; both constructors pass the message and optional cause
 * to SdkRuntimeException.
 */
package com.yourcompany.internal;

public class SamsungMsfException extends SdkRuntimeException {
    /**
     * The exception class for Samsung MSF exceptions
     **/

    public static final long serialVersionUID = 18652370184765725L;

    public SamsungMsfException(String msg) {
        super(msg);
    }

    public SamsungMsfException(String msg, Throwable cause) {
        super(msg,cause);
    }
}
