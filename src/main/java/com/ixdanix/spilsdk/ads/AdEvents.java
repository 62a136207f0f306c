package com.ixdanix.spilsdk.ads;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;

/**
 * Tracks what happens to the ads shown: each call sends an event named after it, with the network
 * of the ad last requested or played (AdvertisementManager) and the ad type.
 */
public class AdEvents {

    public static void interstitialDidDisplay(Context context) {
        track(context, "interstitialDidDisplay", "interstitial");
    }

    public static void interstitialDidClose(Context context) {
        track(context, "interstitialDidClose", "interstitial");
    }

    public static void interstitialDidClick(Context context) {
        track(context, "interstitialDidClick", "interstitial");
    }

    public static void rewardVideoDidDisplay(Context context) {
        track(context, "rewardVideoDidDisplay", "rewardVideo");
    }

    public static void moreAppsDidDisplay(Context context) {
        track(context, "moreAppsDidDisplay", "moreApps");
    }

    public static void moreAppsDidClose(Context context) {
        track(context, "moreAppsDidClose", "moreApps");
    }

    /**
     * Every ad event has this shape: a name plus network and adType custom data, sent with no
     * listener.
     */
    private static void track(Context context, String name, String adType) {
        Event event = new Event(context);
        event.setName(name);
        // Read when the event is built, so it names whichever network AdvertisementManager holds
        // at that moment.
        event.addCustomData("network", AdvertisementManager.getInstance(context).network);
        event.addCustomData("adType", adType);
        // Goes through the SDK's shared event queue like any other tracked event.
        SpilSdk.getInstance(context).trackEvent(event, null);
    }
}
