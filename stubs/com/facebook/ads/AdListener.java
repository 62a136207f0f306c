// Stand-in for the Audience Network SDK's AdListener (an ad service, not rebuilt): what AdView
// tells the app about its ad.
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
