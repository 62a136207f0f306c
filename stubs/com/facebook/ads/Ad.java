// Stand-in for the Audience Network SDK's Ad interface (an ad service, not rebuilt): the calls
// every ad offers, as AdView implements them.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void loadAdFromBid(String bid);

    String getPlacementId();

    void destroy();
}
