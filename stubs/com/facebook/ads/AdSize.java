// Stand-in for the Audience Network SDK's AdSize (an ad service, not rebuilt): the banner sizes
// and INTERSTITIAL, each naming the internal size it stands for.
package com.facebook.ads;

import com.facebook.ads.internal.protocol.e_2;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(e_2.BANNER_50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(e_2.BANNER_90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(e_2.RECTANGLE_250);
    public static final AdSize INTERSTITIAL = new AdSize(e_2.INTERSTITIAL);

    private final e_2 internalSize;

    private AdSize(e_2 internalSize) {
        this.internalSize = internalSize;
    }

    public e_2 toInternalAdSize() {
        return internalSize;
    }
}
