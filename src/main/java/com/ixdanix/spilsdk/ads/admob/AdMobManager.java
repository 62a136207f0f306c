package com.ixdanix.spilsdk.ads.admob;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.json.JSONObject;

/**
 * Loads and holds AdMob's interstitial and rewarded video.
 */
public class AdMobManager {
    private static AdMobManager mInstance;

    public boolean isInterstitialEnabled;
    public boolean isVideoEnabled;
    private JSONObject videoReward;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    public static synchronized AdMobManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdMobManager();
        }
        return mInstance;
    }

    public JSONObject getVideoReward() {
        return videoReward;
    }

    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }
}
