package com.ixdanix.spilsdk.ads;

import android.content.Context;

/**
 * Tracks what happens to the ads shown.
 */
public class AdEvents {

    public static void interstitialDidDisplay(Context context) {
    }

    public static void interstitialDidClose(Context context) {
    }

    public static void interstitialDidClick(Context context) {
    }

    public static void rewardVideoDidDisplay(Context context) {
    }

    public static void moreAppsDidDisplay(Context context) {
    }

    public static void moreAppsDidClose(Context context) {
    }
}
