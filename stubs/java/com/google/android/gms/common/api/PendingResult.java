// Stand-in for Google Play services' common.api.PendingResult (not served here): a result that
// arrives later; its callback runs once on the main Looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private R result;
    private ResultCallback<? super R> callback;

    public synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null) deliver();
    }

    /** Called by the stand-in's connection when the answer arrives; later calls are dropped. */
    public synchronized void setResult(R result) {
        if (this.result != null) return;
        this.result = result;
        if (callback != null) deliver();
    }

    public synchronized boolean isDone() { return result != null; }

    private void deliver() {
        final R r = result;
        final ResultCallback<? super R> cb = callback;
        callback = null;
        new Handler(Looper.getMainLooper()).post(() -> cb.onResult(r));
    }
}
