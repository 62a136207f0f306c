// Stand-in for the Audience Network SDK's AdSize (an ad service, not rebuilt): the banner sizes
// and INTERSTITIAL, each naming the internal size it stands for.
package com.facebook.ads;

import com.facebook.ads.internal.protocol.e;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(e.BANNER_50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(e.BANNER_90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(e.RECTANGLE_250);
    public static final AdSize INTERSTITIAL = new AdSize(e.INTERSTITIAL);

    private final e internalSize;

    private AdSize(e internalSize) {
        this.internalSize = internalSize;
    }

    public e toInternalAdSize() {
        return internalSize;
    }
}
