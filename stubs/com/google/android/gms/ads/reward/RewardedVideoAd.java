// Stand-in for Play services' AdMob RewardedVideoAd (an ad service, not rebuilt).
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
