/*
 * Sends ad lifecycle events either to a registered OnAdsListener or, when none is set, to Unity
 * through UnitySendMessage on the "SpilSDK" object. It also keeps the AdMob and Chartboost enabled
 * flags and the loading spinner in step. AdFinished builds a JSON object from network, type,
 * reason and any pending reward, clears that network's flag and reward, and for AdMob hides the
 * spinner and finishes AdMobAdActivity. Spinner views live in static fields, so one instance's
 * hideSpinner can remove spinners another instance created. A NoClassDefFoundError from an absent
 * Unity runtime is caught and logged.
 */
package com.ixdanix.spilsdk.ads;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixdanix.spilsdk.ads.admob.AdMobAdActivity;
import com.ixdanix.spilsdk.ads.admob.AdMobManager;
import com.ixdanix.spilsdk.ads.chartboost.ChartBoostManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdvancedProgressBar;

/**
 * Important!
 * Call AdAvailable() when an ad successfully loads.
 * Call AdNotAvailable() when there's no ad to show.
 * Call AdFinished() when an ad is finished.
 */

public class AdCallbacks {
    // Spinner objects
    private static ProgressBar progressBar = null;
    /**
     * Both spinner fields are static, so they are shared by every AdCallbacks instance and hold at
     * most one spinner of each kind.
     */
    private static AdvancedProgressBar advancedProgressBar = null;

    /**
     * Null means every event goes to Unity instead of a listener.
     */
    private OnAdsListener adsListener = null;

    /**
     * Leaves adsListener null, so this instance always reports to Unity.
     */
    public AdCallbacks() {
    }

    public AdCallbacks(OnAdsListener listener) {
        LoggingUtil.v("Called AdCallbacks.AdCallbacks(OnAdsListener adsListener)");
        this.adsListener = listener;
    }

    public void AdAvailable(String type) {
        LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");
        // A registered listener takes priority; Unity is used only when adsListener is null.
        if (adsListener != null){
            adsListener.AdAvailable(type);
        } else {
            LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");
            // UnitySendMessage throws NoClassDefFoundError when the Unity player class is absent,
            // and that is only logged.
            try{
                UnityPlayer.UnitySendMessage("SpilSDK", "AdAvailable", type);
            }
            catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * @param type   checked values are: "interstitial" and "rewardvideo"
     */
    public void AdFinished(String network, String type, String reason) {
        LoggingUtil.v("Called AdCallbacks.AdFinished(String network, String adType, String reason)");
        JSONObject advertisement;
        try {
            advertisement = new JSONObject();
            advertisement.put("network", network);
            advertisement.put("type", type);
            advertisement.put("reason", reason);

            // The network is lowercased and trimmed, so " AdMob " matches "admob"; other networks
            // skip both cases and still send the event.
            switch (network.toLowerCase().trim()) {
                case "admob":
                    // A reward is attached only for "rewardvideo". It is then cleared so it cannot
                    // be attached again to a later finish.
                    if (type.toLowerCase().trim().equals("rewardvideo") && AdMobManager.getInstance().getVideoReward() != null) {
                        advertisement.put("reward", AdMobManager.getInstance().getVideoReward());
                        AdMobManager.getInstance().setVideoReward(null);
                    }
                    LoggingUtil.d("AdMob ad finished");
                    // Any type other than "interstitial" clears the video flag.
                    if (type.toLowerCase().trim().equals("interstitial")) {
                        AdMobManager.getInstance().isInterstitialEnabled = false;
                    } else {
                        AdMobManager.getInstance().isVideoEnabled = false;
                    }
                    // The spinner is removed before finishing the overlay activity that
                    // AdMobAdActivity.onCreate stored in its static field.
                    hideSpinner();
                    AdMobAdActivity.activity.finish();
                    break;
                case "chartboost":
                    if (type.toLowerCase().trim().equals("rewardvideo") && ChartBoostManager.getInstance().getReward() != null) {
                        advertisement.put("reward", ChartBoostManager.getInstance().getReward());
                        ChartBoostManager.getInstance().setReward(null);
                    }

                    if (type.toLowerCase().trim().equals("interstitial")) {
                        ChartBoostManager.getInstance().isInterstitialEnabled = false;
                    } else {
                        ChartBoostManager.getInstance().isVideoEnabled = false;
                    }
                    break;
            }
            // Listeners and Unity both receive the JSON object as a string.
            if (adsListener != null){
                adsListener.AdFinished(advertisement.toString());
            } else {
                LoggingUtil.d("Sending AdFinished to Unity");
                LoggingUtil.d(advertisement.toString());
                UnityPlayer.UnitySendMessage("SpilSDK", "AdFinished", advertisement.toString());
            }
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
        } catch (JSONException e) {
            LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
        }
    }

    public void AdNotAvailable(String type) {
        LoggingUtil.v("Called AdCallbacks.AdNotAvailable()");
        LoggingUtil.d("AdNotAvailable Type: " + type);
        LoggingUtil.v("Called NativeAdCallbacks.AdNotAvailable(String type)");
        if (adsListener != null){
            adsListener.AdNotAvailable(type);
        } else {
            LoggingUtil.v("Called UnityAdCallbacks.AdNotAvailable(String type)");
            try{
                UnityPlayer.UnitySendMessage("SpilSDK", "AdNotAvailable", type);
            }
            catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the OnAdsListener in order to receive information or something went wrong with Unity");
            }
        }
        // Flags on both networks are cleared whichever network failed; any type other than
        // "interstitial" clears the video flags.
        if (type.toLowerCase().trim().equals("interstitial")) {
            ChartBoostManager.getInstance().isInterstitialEnabled = false;
            AdMobManager.getInstance().isInterstitialEnabled = false;
        } else {
            ChartBoostManager.getInstance().isVideoEnabled = false;
            AdMobManager.getInstance().isVideoEnabled = false;
        }
    }

    /**
     * Unity gets an empty string as the message payload.
     */
    public void AdStart() {
        LoggingUtil.v("Called AdCallbacks.AdStart()");
        if(adsListener != null) {
            adsListener.AdStart();
        }
        else {
            LoggingUtil.v("Called UnityAdCallbacks.AdStart()");
            try {
                UnityPlayer.UnitySendMessage("SpilSDK", "AdStart", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    public void hideSpinner() {
        LoggingUtil.v("Called AdCallbacks.hideSpinner()");
        LoggingUtil.d("Hiding spinner!!");
        // Spinners added to ChartBoostManager's view are detached first. That view reference is
        // then cleared, so the next ad starts without one.
        if (ChartBoostManager.getInstance().view != null) {
            if (progressBar != null) {
                ChartBoostManager.getInstance().view.removeView(progressBar);
            }
            if (advancedProgressBar != null) {
                ChartBoostManager.getInstance().view.removeView(advancedProgressBar);
            }
            ChartBoostManager.getInstance().view = null;
        }

        // Hidden spinners are also dropped from the static fields, so a second call does nothing.
        if (advancedProgressBar != null) {
            advancedProgressBar.setVisibility(View.GONE);
            advancedProgressBar = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    /**
     * Only builds and returns a centred spinner; the caller must add it to a layout. Returns null
     * on NoClassDefFoundError or NullPointerException, which tells the caller to fall back to
     * showBasicSpinner.
     */
    public AdvancedProgressBar showAdvanceSpinner (Context context) {
        LoggingUtil.v("Called AdCallbacks.showAdvanceSpinner(Context context)");
        LoggingUtil.d("Showing advanced spinner!!");
        try {
            // Stored in the static field before layout, so hideSpinner can find it even if the
            // caller drops the return value.
            advancedProgressBar = new AdvancedProgressBar(context);
            RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            advancedProgressBar.setLayoutParams(progressLayout);
            advancedProgressBar.setVisibility(View.VISIBLE);

            return advancedProgressBar;
        } catch (NoClassDefFoundError | NullPointerException e) {
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            return null;
        }
    }

    /**
     * Builds an indeterminate large-style spinner centred in a RelativeLayout. Each call replaces
     * the static reference, so an earlier basic spinner that was not hidden is no longer tracked.
     */
    public ProgressBar showBasicSpinner (Context context) {
        LoggingUtil.v("Called AdCallbacks.showBasicSpinner(Context context)");
        LoggingUtil.d("Showing basic spinner!!");
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(progressLayout);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        return progressBar;
    }
}
