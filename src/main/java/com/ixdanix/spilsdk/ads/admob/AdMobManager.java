/*
 * Loads AdMob's interstitial and rewarded video once startAdMob gives their unit ids, and turns
 * the SDK's listener calls into AdCallbacks. On load, each listener sets the public
 * isInterstitialEnabled or isVideoEnabled flag, which AdvertisementManager reads before showing.
 * After a close, each listener reloads its ad with the same request. The context and AdRequest
 * from startAdMob are shared by both listeners, so startAdMob must run before any callback.
 * videoReward, set by onRewarded, decides whether a closed video reports "close" or "dismiss".
 */
package com.ixdanix.spilsdk.ads.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and holds AdMob's interstitial and rewarded video. A load gives AdAvailable (or
 * AdNotAvailable), a close gives AdFinished (with the reward for a watched video) and loads the
 * next ad.
 */
public class AdMobManager {
    private static AdMobManager mInstance;

    public boolean isInterstitialEnabled;
    public boolean isVideoEnabled;
    private JSONObject videoReward;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Used only to look up the current AdCallbacks from the listeners.
     */
    private Context context;
    /**
     * Built once per startAdMob and reused for every reload after a close.
     */
    private AdRequest adRequest;
    /**
     * Kept because each rewarded video load takes the unit id again, unlike the interstitial,
     * which holds its own.
     */
    private String rewardVideoAdUnitId;

    public static synchronized AdMobManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdMobManager();
        }
        return mInstance;
    }

    /** Starts loading the ads of the given units; a null unit leaves that ad out. */
    public void startAdMob(Context context, String testDeviceId, String interstitialAdUnitId,
                           String rewardVideoAdUnitId) {
        LoggingUtil.d("Enabling AdMob");
        this.context = context;
        AdRequest.Builder builder = new AdRequest.Builder();
        // The test device is added only when one is given; otherwise the request is a plain one.
        if (testDeviceId != null) {
            builder.addTestDevice(testDeviceId);
        }
        adRequest = builder.build();
        if (interstitialAdUnitId != null) {
            // Each startAdMob call with a unit creates a new interstitial and replaces the one
            // held before.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            interstitialAd.setAdListener(new InterstitialListener());
            interstitialAd.loadAd(adRequest);
        }
        if (rewardVideoAdUnitId != null) {
            this.rewardVideoAdUnitId = rewardVideoAdUnitId;
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardVideoListener());
            rewardedVideoAd.loadAd(rewardVideoAdUnitId, adRequest);
        }
    }

    private AdCallbacks callbacks() {
        return SpilSdk.getInstance(context).getAdCallbacks();
    }

    private class InterstitialListener extends AdListener {
        @Override
        public void onAdLoaded() {
            // The flag is set on every load and is not cleared by these listeners.
            isInterstitialEnabled = true;
            callbacks().AdAvailable("interstitial");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LoggingUtil.d("AdMob interstitial failed to load: " + errorCode);
            callbacks().AdNotAvailable("interstitial");
        }

        @Override
        public void onAdOpened() {
            callbacks().AdStart();
        }

        @Override
        public void onAdClosed() {
            AdEvents.interstitialDidClose(context);
            callbacks().AdFinished("AdMob", "interstitial", "close");
            // Loads the next interstitial right after the close, with the same request.
            interstitialAd.loadAd(adRequest);
        }
    }

    private class RewardVideoListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            isVideoEnabled = true;
            callbacks().AdAvailable("rewardVideo");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            LoggingUtil.d("AdMob reward video failed to load: " + errorCode);
            callbacks().AdNotAvailable("rewardVideo");
        }

        @Override
        public void onRewardedVideoAdOpened() {
            callbacks().AdStart();
        }

        @Override
        public void onRewarded(RewardItem reward) {
            try {
                // For example, a reward of type "coins" and amount 10 is kept as
                // {"currencyName":"coins","reward":"10"}, with the amount as text.
                setVideoReward(new JSONObject().put("currencyName", reward.getType())
                        .put("reward", String.valueOf(reward.getAmount())));
            } catch (JSONException e) {
                LoggingUtil.e("Could not keep the AdMob reward: " + e.getMessage());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Like Chartboost's: "close" once the reward was earned, else "dismiss".
            callbacks().AdFinished("AdMob", "rewardVideo", videoReward != null ? "close" : "dismiss");
            // Reloads the same unit right after the close, whether or not the reward was earned.
            rewardedVideoAd.loadAd(rewardVideoAdUnitId, adRequest);
        }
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
