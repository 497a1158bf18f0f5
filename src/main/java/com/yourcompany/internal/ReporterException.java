/*
 * Exception type whose message and optional cause go straight to its superclass.
 */
package com.yourcompany.internal;

public class ReporterException extends SamsungMsfException {

    public ReporterException(String msg) {
        super(msg);
    }

    public ReporterException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
