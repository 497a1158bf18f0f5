/*
 * A callback pair that delivers either a typed result or an error message.
 */
package com.yourcompany.internal;

public interface ResultCallback2<T> {
    public void onSuccess2(T result);
    public void onFailure2(String errorMessage);
}
