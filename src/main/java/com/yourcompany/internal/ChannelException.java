/*
 * Unchecked exception that carries a message and, optionally, the underlying cause.
 */
package com.yourcompany.internal;

public class ChannelException extends SdkRuntimeException {

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable t) {
        super(message, t);
    }
}
