/*
 * Unchecked subtype of UnsupportedOperationException whose constructors forward to the matching
 * superclass constructors, so it is caught anywhere that type is.
 */
package com.yourcompany.internal;

public class UnsupportedException extends UnsupportedOperationException {

    public UnsupportedException() {
    }

    public UnsupportedException(String message) {
        super(message);
    }

    public UnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedException(Throwable cause) {
        super(cause);
    }
}
