package com.ixdanix.spilsdk.ads;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Starts the ad providers and requests and shows their ads.
 */
public class AdvertisementManager {
    private static AdvertisementManager mInstance;
    private final Context context;

    private AdvertisementManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AdvertisementManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdvertisementManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public void requestAdvertisementInit() {
    }


    public void startChartboost(String appId, String appSignature) {
    }


    public void startAdMob(String appId, String adUnitId, String testDeviceId, String rewardVideoAdUnitId, String interstitialAdUnitId) {
    }


    public void requestAd(String provider, String adType, boolean parentalGate) {
    }


    public void playVideo(String provider, String adType) {
    }


    public void requestRewardVideo(String location, String rewardType) {
    }


    public void requestMoreApps() {
    }


    public void playMoreApps() {
    }

}
