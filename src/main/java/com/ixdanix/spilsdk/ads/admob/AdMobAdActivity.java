/*
 * Full-screen activity that shows an AdMob interstitial or rewarded video, chosen by the "adType"
 * intent extra, over a dimmed background with a spinner. onCreate stores itself in the static
 * activity field so AdCallbacks.AdFinished can finish it later. It then adds the advanced spinner,
 * or the basic one as fallback, and shows the ad from AdMobManager if it is loaded, otherwise
 * finishing at once. The safedk_ static helpers wrap each SDK call: they skip it when DexBridge
 * reports "com.google.ads" disabled and time it with StartTimeStats.
 */
package com.ixdanix.spilsdk.ads.admob;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import unnamed.AdvancedProgressBar;

public class AdMobAdActivity extends Activity {

    /**
     * Set in onCreate and read by AdCallbacks.AdFinished, which calls finish on it when an AdMob
     * ad ends.
     */
    public static Activity activity = null;

    /**
     * For a null intent it returns what DexBridge.generateEmptyObject gives for the Bundle
     * descriptor instead of calling getExtras.
     */
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    public static boolean safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(InterstitialAd interstitialAd) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        // With the SDK disabled this reports not loaded, so onCreate takes its finish branch.
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        // The isLoaded call sits between startMeasure and stopMeasure, so its duration is recorded
        // under the same method descriptor.
        startTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        boolean loaded = interstitialAd.isLoaded();
        startTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->isLoaded()Z");
        return loaded;
    }

    public static void safedk_InterstitialAd_show_ca828b149efe8ca4e9365f630f100ba1(InterstitialAd interstitialAd) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/InterstitialAd;->show()V");
        // With the SDK disabled, show is skipped and nothing is measured.
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/InterstitialAd;->show()V");
        interstitialAd.show();
        startTimeStats.stopMeasure("Lcom/google/android/gms/ads/InterstitialAd;->show()V");
    }

    public static boolean safedk_RewardedVideoAd_isLoaded_d40f5beb24841908459653657185651f(RewardedVideoAd rewardedVideoAd) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/reward/RewardedVideoAd;->isLoaded()Z");
        // Same gate as the interstitial check: disabled means false, and onCreate finishes.
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/reward/RewardedVideoAd;->isLoaded()Z");
        boolean loaded = rewardedVideoAd.isLoaded();
        startTimeStats.stopMeasure("Lcom/google/android/gms/ads/reward/RewardedVideoAd;->isLoaded()Z");
        return loaded;
    }

    public static void safedk_RewardedVideoAd_show_e2fc576e5af8b9a70290531cb1fafac6(RewardedVideoAd rewardedVideoAd) {
        Logger.d("GoogleMobileAdsAdMob|SafeDK: Call> Lcom/google/android/gms/ads/reward/RewardedVideoAd;->show()V");
        if (!DexBridge.isSDKEnabled("com.google.ads")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.google.ads", "Lcom/google/android/gms/ads/reward/RewardedVideoAd;->show()V");
        rewardedVideoAd.show();
        startTimeStats.stopMeasure("Lcom/google/android/gms/ads/reward/RewardedVideoAd;->show()V");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called AdMobAdActivity.onCreate(Bundle savedInstanceState)");
        // Immersive sticky flags hide the status and navigation bars for the whole ad.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Must be assigned before the ad is shown, because AdFinished finishes the activity
        // through this field.
        activity = AdMobAdActivity.this;

        RelativeLayout layout = new RelativeLayout(activity);
        // Alpha 179 out of 255 makes the black background about 70% opaque.
        layout.setBackgroundColor(Color.argb(179, 0, 0, 0));
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 0, 0, 0);

        Bundle extras = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());
        if (extras != null) {
            // Without an "adType" value there is nothing to show, so the activity closes at once.
            String type = extras.getString("adType", null);
            if (type == null) {
                finish();
            }
            else {
                // Progress Bar
                AdvancedProgressBar progressBar = SpilSdk.getInstance(activity).getAdCallbacks().showAdvanceSpinner(activity);
                if (progressBar != null) {
                    layout.addView(progressBar);
                }
                else {
                    ProgressBar basicProgressBar = SpilSdk.getInstance(activity).getAdCallbacks().showBasicSpinner(activity);
                    if (basicProgressBar != null) {
                        layout.addView(basicProgressBar);
                    }
                }
                setContentView(layout, layoutParam);

                // Exact, case-sensitive match: "rewardVideo" needs the capital V, unlike the
                // lowercased "rewardvideo" check in AdCallbacks.
                if (type.equals("interstitial")) {
                    InterstitialAd interstitialAdView = AdMobManager.getInstance().getInterstitialAd();
                    if (interstitialAdView == null) {
                        LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was null");
                        // A missing ad closes the activity without sending any AdCallbacks event.
                        activity.finish();
                    }
                    else {
                        if (safedk_InterstitialAd_isLoaded_1078f352879897841f5799b566cc105c(interstitialAdView)) {
                            // The display event is sent before show is called.
                            AdEvents.interstitialDidDisplay(activity);
                            safedk_InterstitialAd_show_ca828b149efe8ca4e9365f630f100ba1(interstitialAdView);
                        }
                        else {
                            LoggingUtil.d("Could not play AdMob interstitial, interstitialAdView was not loaded");
                            activity.finish();
                        }
                    }
                }
                else if (type.equals("rewardVideo")) {
                    RewardedVideoAd rewardedVideoAdView = AdMobManager.getInstance().getRewardedVideoAd();
                    if (rewardedVideoAdView == null) {
                        LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was null");
                        activity.finish();
                    }
                    else {
                        if (safedk_RewardedVideoAd_isLoaded_d40f5beb24841908459653657185651f(rewardedVideoAdView)) {
                            // As with interstitials, the display event comes before the rewarded
                            // video is shown.
                            AdEvents.rewardVideoDidDisplay(activity);
                            safedk_RewardedVideoAd_show_e2fc576e5af8b9a70290531cb1fafac6(rewardedVideoAdView);
                        }
                        else {
                            LoggingUtil.d("Could not play AdMob reward video, rewardedVideoAdView was not loaded");
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only logs; the static activity field keeps its value after destruction.
        LoggingUtil.d("Closing AdMob Activity");
    }
}
