// Stand-in for Play services' AdMob RewardedVideoAdListener (an ad service, not rebuilt): hears a
// rewarded video's load, open, reward and close.
package com.google.android.gms.ads.reward;

/**
 * AdMob's interface also has started, left-application and completed callbacks, which this stub
 * lacks.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
