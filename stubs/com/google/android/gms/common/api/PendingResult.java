// Stand-in for Play services' PendingResult (Google Play services, not served here): the
// stand-in's calls finish at once, so the result is already here and setResultCallback hands it
// over on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
