// Stand-in for the Audience Network SDK's internal error (an ad service, not rebuilt) that
// DisplayAdController reports and AdError wraps.
package com.facebook.ads.internal.protocol;

public class a {
    private final String message;

    public a(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
