// Stand-in for Play services' AdMob RewardedVideoAd (an ad service, not rebuilt): loading reports
// to the listener on the main looper's next turn, a failure (invalid request) when the ad unit id
// is empty; showing a loaded video opens it at once, then on the next turn grants the ad unit's
// reward (as its dashboard would set it) and closes, leaving it unloaded.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * AdMob's RewardedVideoAd is an interface; this stub is a class.
 */
public class RewardedVideoAd {
    private static final RewardItem AD_UNIT_REWARD = new RewardItem("coins", 1);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewardedVideoAdOpened();
            handler.post(() -> {
                listener.onRewarded(AD_UNIT_REWARD);
                listener.onRewardedVideoAdClosed();
            });
        }
    }
}
