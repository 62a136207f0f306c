// Stand-in for the Audience Network SDK's internal ad adapter (an ad service, not rebuilt): one
// loaded ad, which knows the format it was asked for.
package com.facebook.ads.internal.adapters;

import com.facebook.ads.internal.protocol.f;

public class AdAdapter {
    private final f format;

    public AdAdapter(f format) {
        this.format = format;
    }

    public f a() {
        return format;
    }
}
