// Stand-in for Play services' GoogleApiClient (Google Play services, not served here; the
// sign-in service is not rebuilt). connect() signs in at once and calls onConnected on the
// calling thread, unless a test has set a failure with setConnectionFailure, in which case it
// calls onConnectionFailed with that result and stays disconnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static volatile ConnectionResult connectionFailure;

    /**
     * Stand-in only: every later connect fails with this result (build it with
     * new ConnectionResult(code, hasResolution)); null makes connect succeed again.
     */
    public static void setConnectionFailure(ConnectionResult failure) {
        connectionFailure = failure;
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    /** Stand-in only: the context the builder was given (the games screens' intents use it). */
    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected) {
            return;
        }
        ConnectionResult failure = connectionFailure;
        if (failure != null) {
            if (failedListener != null) {
                failedListener.onConnectionFailed(failure);
            }
            return;
        }
        // Connects before returning, unlike Play services, whose connect returns first and reports
        // later.
        connected = true;
        if (callbacks != null) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /** The stand-in offers the games API whatever is added. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /** Games popups would be anchored to this view; the stand-in shows none. */
        public Builder setViewForPopups(View view) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
