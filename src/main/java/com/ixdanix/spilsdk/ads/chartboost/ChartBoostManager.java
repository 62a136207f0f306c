/*
 * Wraps the Chartboost SDK so the rest of the SDK can start it, check whether an ad is ready and
 * show it. startChartBoost loads the app id and signature, saves them, starts Chartboost on an
 * Activity and pre-caches three ad locations. requestChartBoostAd stores the ad type, installs a
 * delegate that turns Chartboost events into SpilSdk ad callbacks and re-caches used ads, then
 * shows an interstitial at once or only reports a reward video as available. showChartBoost reads
 * the stored adType, and the delegate shares receivedReward and reward with it, so calls must run
 * as start, then request, then show.
 */
package com.ixdanix.spilsdk.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartBoostManager {


    private String TAG = "SpilSDK-Chartboost";
    /**
     * Chartboost location names; each ad type uses the same string for its cache, has and show
     * calls, so changing one in a single place breaks that type.
     */
    private String interstitialLocation = "SpilSDK-Interstitial";
    private String rewardVideoLocation = "SpilSDK-RewardVideo";
    private String moreAppsLocation = "SpilSDK-MoreApps";
    /**
     * Set true by requestChartBoostAd when a reward video is ready; nothing in this class sets it
     * back to false.
     */
    public boolean isVideoEnabled;
    public boolean isInterstitialEnabled;
    public ViewGroup view;
    /**
     * Single shared instance created lazily by getInstance and cleared by resetChartBoostManager.
     */
    private static ChartBoostManager mInstance = null;
    private static final Object lock = new Object();
    /**
     * Last completed reward, as {"reward": "<amount as string>"}, written by the delegate before
     * it reports AdFinished.
     */
    public JSONObject reward;
    /**
     * Last requested type, stored by requestChartBoostAd and read by showChartBoost.
     */
    public String adType;
    /**
     * Cleared by each request and set after a completed reward video, so the dismiss callback that
     * follows does not report a second AdFinished.
     */
    boolean receivedReward;

    public JSONObject getReward() {
        return reward;
    }

    public void setReward(JSONObject reward) {
        this.reward = reward;
    }

    /**
     * Creates a ChartBoostManager singleton or returns an existing instance
     *
     * @return ChartBoostManager the singleton
     */
    public static ChartBoostManager getInstance() {
        // The unlocked check skips locking once the instance exists; the locked re-check makes
        // sure that when two threads race, only one creates it.
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null)
                    mInstance = new ChartBoostManager();
            }
        }
        return mInstance;
    }

    /**
     * Resets the ChartBoostManager Instance
     */
    public void resetChartBoostManager() {
        // Only clears the static field, so the next getInstance builds a new manager; a delegate
        // already registered still refers to the old instance's fields.
        mInstance = null;
    }


    /**
     * Setup the ChartBoost instance by storing its ids
     */
    public void setupChartBoost(final Context context, String appId, String appSignature) {
        // Saved ids are read back by startChartBoost on later starts, where they take precedence
        // over the config file.
        LoggingUtil.v("Called ChartBoostManager.setupChartBoost(final Context context, String appId, String appSignature)");

        //sets the ChartBoost ids
        SpilSdk.getInstance(context).getStorageUtil().putString("chartBoostAppId", appId);
        SpilSdk.getInstance(context).getStorageUtil().putString("chartBoostAppSignature", appSignature);

    }


    /**
     * Relies on requestChartBoostAd having set adType first. A null adType throws here. An
     * unrecognised adType shows nothing. Interstitials and reward videos report AdStart from their
     * display callbacks, more apps here.
     */
    public void showChartBoost(Context context) {

        LoggingUtil.v("Called ChartBoostManager.showChartBoost(Context context, NativeAdCallbacks nativeAdCallbacks)");
        LoggingUtil.d( "Show ChartBoost");

        //determine which ad should we display



        switch (adType.toLowerCase().trim()) {
            // Matching lowercases and trims, so " RewardVideo" selects the reward video branch.
            case "interstitial":
                Chartboost.showInterstitial(interstitialLocation);
                break;
            case "rewardvideo":
                Chartboost.showRewardedVideo(rewardVideoLocation);
                break;
            case "moreapps":
                SpilSdk.getInstance(context).getAdCallbacks().AdStart();
                Chartboost.showMoreApps(moreAppsLocation);
                break;
        }
    }


    public void startChartBoost(Context context) {

        LoggingUtil.d("Enabling ChartBoost");
        // Null default lets the fallback below tell a missing key from a stored one.
        String appId = SpilSdk.getInstance(context).getStorageUtil().getString("chartBoostAppId", null);
        String appSignature = SpilSdk.getInstance(context).getStorageUtil().getString("chartBoostAppSignature", null);


        //initialise ChartBoost trough the json file as last resort
        if (appId == null && appSignature == null) {
            //setup ChartBoost
            appId = SpilConfigManager.getInstance(context).chartboost.appId;
            // The config is consulted only when both stored values are null; if just the id is
            // stored, the signature stays null and the check below logs the error instead.
            appSignature = SpilConfigManager.getInstance(context).chartboost.appSignature;
        }

        //make sure we don't intialise it if no id is present (just as a fail safe)
        if (appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0) {
            // Saves config-derived ids so the next start finds them in storage.
            setupChartBoost(context, appId, appSignature);
            // The context must be an Activity; any other Context makes this cast throw.
            Chartboost.startWithAppId(
                    (Activity) context,
                    appId,
                    appSignature);


            // Caching right after start gives hasInterstitial and hasRewardedVideo a chance to be
            // true by the first request.
            cacheChartBoostItems();

            LoggingUtil.d("ChartBoost sdkInitialised");
        } else {
            LoggingUtil.e("Could not initialise ChartBoost. Please make sure that there is a defaultGameConfig.json file present and that it contains a key and value for \"chartBoostAppId\" and \"chartBoostAppSignature\". In Unity defaultGameConfig.json should be placed in the StreamingAssets directory.");

        }

        // Runs in both branches, including when startWithAppId was skipped.
        Chartboost.onCreate((Activity) context);
    }

    /**
     * Initialise the Interstitials, Reward Videos and more apps for ChartBoost
     */
    private void cacheChartBoostItems() {
        LoggingUtil.v("Called ChartBoostManager.cacheChartBoostItems()");
        cacheInterstitial();
        cacheRewardVideo();
        cacheMoreApps();
    }

    /**
     * Caching ChartBoost interstitials
     */
    final void cacheInterstitial() {
        // Package-private; also re-run after an interstitial closes and during each interstitial
        // request.
        LoggingUtil.v("Called ChartBoostManager.cacheInterstitial()");
        LoggingUtil.d("Caching ChartBoost interstitial");
        // Cache interstitial
        Chartboost.cacheInterstitial(interstitialLocation);
    }

    /**
     * Caching ChartBoost More Apps
     */
    private void cacheMoreApps() {
        LoggingUtil.v("Called ChartBoostManager.cacheMoreApps()");
        LoggingUtil.d( "Caching ChartBoost more apps");
        // Cache more apps
        Chartboost.cacheMoreApps(moreAppsLocation);
    }

    /**
     * Caching ChartBoost reward videos
     */
    final void cacheRewardVideo() {
        LoggingUtil.v("Called ChartBoostManager.cacheRewardVideo()");
        LoggingUtil.d("Caching ChartBoost reward video");

        // Cache rewarded video
        Chartboost.cacheRewardedVideo(rewardVideoLocation);
    }

    /**
     * Resets reward tracking, registers a fresh delegate bound to this context, then checks the
     * cache for the requested type; any type other than interstitial or reward video gets no cache
     * call and no availability report here.
     */
    public void requestChartBoostAd(final Context context, String adType, boolean parentalGate) {
        LoggingUtil.v("Called ChartBoostManager.requestChartBoostAd(Context context, String adType, boolean parentalGate)");

        receivedReward = false;

        //store the adtype
        this.adType = adType;

        // Each request replaces the previous delegate, so callbacks for every ad type go to the
        // context of the latest request.
        Chartboost.setDelegate(new ChartboostDelegate() {

            // Notifies the delegate that the interstitial has been closed by the user
            @Override
            public void didCloseInterstitial(String location) {
                LoggingUtil.v("Called ChartBoostManager.didCloseInterstitial(String location)");
                AdEvents.interstitialDidClose(context);

                // Reports the close, then re-caches so the next interstitial request can find one.
                SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "interstitial", "close");

                cacheInterstitial();
            }

            // Notifies the delegate that the interstitial has been clicked by the user
            @Override
            public void didClickInterstitial(String location) {
                LoggingUtil.v("Called ChartBoostManager.didClickInterstitial(String location)");
                AdEvents.interstitialDidClick(context);
            }

            // Notifies the delegate that the interstitial was shown to the user
            @Override
            public void didDisplayInterstitial(String location) {
                LoggingUtil.v("Called ChartBoostManager.didDisplayInterstitial(String location)");
                AdEvents.interstitialDidDisplay(context);
                // AdStart for interstitials comes from this display callback rather than from
                // showChartBoost.
                SpilSdk.getInstance(context).getAdCallbacks().AdStart();
            }

            // Called after an interstitial has been attempted to cache but failed to load
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                LoggingUtil.v("Called ChartBoostManager.didFailToLoadInterstitial(String location, CBError.CBImpressionError error)");
                LoggingUtil.d("Something went wrong with the request: " + error);

                // Also fires for background cache attempts, so AdNotAvailable can arrive without a
                // pending show.
                SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");

            }

            // The method below works analogously to the one above, but
            // is related to the more apps screens

            @Override
            public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                LoggingUtil.v("Called ChartBoostManager.didFailToLoadMoreApps(String location, CBError.CBImpressionError error)");

                // Reported as "moreApps", a different spelling from the "moreapps" adType value.
                SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");

            }

            // The methods below are related to the reward videos

            @Override
            public void didFailToLoadRewardedVideo(String location,
                                                   CBError.CBImpressionError error) {
                LoggingUtil.v("Called ChartBoostManager.didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)");

                LoggingUtil.d("Something went wrong with the request: " + error);
                SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                LoggingUtil.v("Called ChartBoostManager.didDismissRewardedVideo(String location)");
                //Report AD Status

                if(!receivedReward) {
                    // Example: a video watched to the end fires didCompleteRewardedVideo
                    // (AdFinished "close", flag true) and then this dismiss reports nothing; a
                    // video skipped early only reaches here and reports "dismiss".
                    SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "rewardVideo", "dismiss");
                }

                // Re-cache so the next reward video request can succeed.
                cacheRewardVideo();
            }

            @Override
            public void didCompleteRewardedVideo(String location, int cReward) {
                LoggingUtil.v("Called ChartBoostManager.didCompleteRewardedVideo(String location, int cReward)");

                JSONObject rewardObject = new JSONObject();
                try {
                    // The amount is stored as a string, so a reward of 5 becomes {"reward":"5"}.
                    rewardObject.put("reward", String.valueOf(cReward));

                    // Stored before AdFinished so it is already in place when that callback runs.
                    setReward(rewardObject);

                    SpilSdk.getInstance(context).getAdCallbacks().AdFinished("ChartBoost", "rewardVideo", "close");

                    // Set only after put succeeds; if it throws, the flag stays false and the
                    // later dismiss reports AdFinished "dismiss".
                    receivedReward = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                LoggingUtil.v("Called ChartBoostManager.didDisplayRewardedVideo(String location)");

                // AdStart for reward videos is reported on display, not when showChartBoost is
                // called.
                SpilSdk.getInstance(context).getAdCallbacks().AdStart();


            }

        });


        switch (adType.toLowerCase().trim()) {
            case "interstitial":
                // A ready interstitial is reported available and shown at once, then a replacement
                // is cached.
                if (Chartboost.hasInterstitial(interstitialLocation) == true) {
                    isInterstitialEnabled = true;
                    SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(adType);

                    showChartBoost(context);
                    cacheInterstitial();

                } else {

                    // Starts caching before reporting unavailability so a later request may
                    // succeed.
                    cacheInterstitial();
                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
                }
                break;
            case "rewardvideo":
                // A ready reward video is only reported available; the caller must call
                // showChartBoost, which uses the adType stored above, to play it.
                if (Chartboost.hasRewardedVideo(rewardVideoLocation) == true) {
                    isVideoEnabled = true;
                    SpilSdk.getInstance(context).getAdCallbacks().AdAvailable(adType);

                } else {

                    SpilSdk.getInstance(context).getAdCallbacks().AdNotAvailable(adType);
                    // Caches after reporting so a later request may find a video ready.
                    cacheRewardVideo();
                }
                break;
        }


    }

}
