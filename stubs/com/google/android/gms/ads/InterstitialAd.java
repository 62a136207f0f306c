// Stand-in for Play services' AdMob InterstitialAd (an ad service, not rebuilt).
package com.google.android.gms.ads;

public class InterstitialAd {
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
