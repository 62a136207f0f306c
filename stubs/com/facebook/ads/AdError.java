// Stand-in for the Audience Network SDK's AdError (an ad service, not rebuilt): the error a
// listener hears, made from the internal error that the controller reports.
package com.facebook.ads;

import com.facebook.ads.internal.protocol.a;

public class AdError {
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public static AdError getAdErrorFromWrapper(a error) {
        return new AdError(error.getMessage());
    }

    public String getErrorMessage() {
        return message;
    }
}
