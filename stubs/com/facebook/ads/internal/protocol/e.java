// Stand-in for the Audience Network SDK's internal ad size (an ad service, not rebuilt): width
// and height in dp, -1 for the whole of the parent.
package com.facebook.ads.internal.protocol;

public enum e {
    BANNER_50(-1, 50),
    BANNER_90(-1, 90),
    RECTANGLE_250(300, 250),
    INTERSTITIAL(-1, -1);

    final int widthDp;
    final int heightDp;

    e(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
