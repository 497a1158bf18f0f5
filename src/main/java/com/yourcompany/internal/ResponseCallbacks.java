/*
 * Groups a response callback, which reports success with a device or an error message, and a
 * holder type for it.
 */
package com.yourcompany.internal;

public interface ResponseCallbacks {

    public interface ResponseCallback extends CardDismissListener {
        public int getCode();

        void onResponse(boolean success, Device device);

        void onError(String errorMsg);
    }

    public interface ResponseCallbackHolder extends ResultCallback2<ResponseCallback> {
    }
}
