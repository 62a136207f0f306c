/*
 * Routes the backend's advertisement responses to the ad providers and turns the game's ad
 * requests into provider calls and AdCallbacks. processResponseEvent does three things: it starts
 * Chartboost and AdMob from "init", hands "show" offers to requestAd or keeps a more apps page in
 * SpilMoreAppsManager, and reports "notAvailable". A reward video usually runs through
 * requestRewardVideo, which tracks an event, then a "show" answer, then requestAd reporting
 * AdAvailable, and finally playVideo once the game asks to see it. State is shared with the
 * provider managers through their public flags (isVideoEnabled, isInterstitialEnabled,
 * isMoreAppsEnabled), and the provider in use is recorded in network for AdEvents.
 */
package com.ixdanix.spilsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.admob.AdMobAdActivity;
import com.ixdanix.spilsdk.ads.admob.AdMobManager;
import com.ixdanix.spilsdk.ads.chartboost.ChartBoostManager;
import com.ixdanix.spilsdk.ads.spil.SpilMoreAppsManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.privacy.PrivacyPolicyManager;
import com.ixdanix.spilsdk.web.WebManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Starts the ad providers and requests and shows their ads. The backend's "advertisement" answers:
 * "init" names the providers to start ({"providers": {"chartboost": {"appId", "appSignature"},
 * "admob": {"appId", "adUnitId", "testDeviceId", "rewardVideoAdUnitId", "interstitialAdUnitId"}}}),
 * "show" offers an ad ({"provider", "adType", "url"}), "notAvailable" refuses one ({"adType"}).
 */
public class AdvertisementManager {
    private static AdvertisementManager mInstance;
    private final Context context;
    /** The network of the ad last requested or played, for AdEvents. */
    String network;

    private AdvertisementManager(Context context) {
        // Keeps the application context so the long-lived singleton holds no activity, and falls
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the context of the first call is kept; contexts passed later are ignored.
     */
    public static synchronized AdvertisementManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdvertisementManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
        JSONObject data = responseEvent.getData();
        // lower turns a null action into "", which goes to the default branch. Actions match
        // regardless of case and surrounding spaces, so " Init " is handled as "init".
        switch (lower(responseEvent.getAction())) {
            case "init":
                JSONObject providers = data.optJSONObject("providers");
                if (providers == null) {
                    LoggingUtil.w("No ad providers to start: " + responseEvent);
                    break;
                }
                // Each provider key is started in the JSON object's iteration order. A provider
                // whose value is not an object gets an empty id object, so all its ids read as
                // null.
                for (Iterator<String> names = providers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    JSONObject ids = providers.optJSONObject(name);
                    startProvider(name, ids != null ? ids : new JSONObject());
                }
                break;
            case "show":
                // A missing adType defaults to rewardVideo. "moreApps" in any case is kept for
                // playMoreApps rather than requested from a provider.
                String adType = data.optString("adType", "rewardVideo");
                if (lower(adType).equals("moreapps")) {
                    SpilMoreAppsManager.getInstance().spilMoreAppsObject = data;
                    SpilMoreAppsManager.getInstance().isMoreAppsEnabled = true;
                    callbacks().AdAvailable("moreApps");
                } else {
                    // A missing provider becomes "", which requestAd answers with AdNotAvailable.
                    requestAd(data.optString("provider", ""), adType, false);
                }
                break;
            case "notavailable":
                callbacks().AdNotAvailable(data.optString("adType", "rewardVideo"));
                break;
            default:
                LoggingUtil.w("Unknown advertisement response: " + responseEvent);
                break;
        }
    }

    private void startProvider(String name, JSONObject ids) {
        switch (lower(name)) {
            case "chartboost":
                // Missing keys are passed on as null rather than "".
                startChartboost(ids.optString("appId", null), ids.optString("appSignature", null));
                break;
            case "admob":
                startAdMob(ids.optString("appId", null), ids.optString("adUnitId", null),
                        ids.optString("testDeviceId", null), ids.optString("rewardVideoAdUnitId", null),
                        ids.optString("interstitialAdUnitId", null));
                break;
            default:
                LoggingUtil.w("Unknown ad provider: " + name);
                break;
        }
    }

    public void requestAdvertisementInit() {
        // Only tracks the event; no provider is started here.
        track("advertisementInit", null, null);
    }

    /** Keeps the ids and starts Chartboost on the game activity. */
    public void startChartboost(String appId, String appSignature) {
        // The ids are set up even when the game context is not an activity; only the start is
        // skipped then.
        Context game = SpilSdk.getInstance(context).getContext();
        ChartBoostManager.getInstance().setupChartBoost(game, appId, appSignature);
        if (game instanceof Activity) {
            ChartBoostManager.getInstance().startChartBoost(game);
        } else {
            LoggingUtil.e("Chartboost starts only on the game activity");
        }
    }

    /**
     * The ad unit serves as interstitial and reward video unit where those are not given; the app
     * id is not needed here (the real SDK reads it from the manifest).
     */
    public void startAdMob(String appId, String adUnitId, String testDeviceId, String rewardVideoAdUnitId, String interstitialAdUnitId) {
        // For example, adUnitId "u" with only rewardVideoAdUnitId "r" loads the interstitial on
        // "u" and the video on "r". With all three null, AdMobManager loads neither ad.
        AdMobManager.getInstance().startAdMob(context, testDeviceId,
                interstitialAdUnitId != null ? interstitialAdUnitId : adUnitId,
                rewardVideoAdUnitId != null ? rewardVideoAdUnitId : adUnitId);
    }

    /**
     * Chartboost checks its cache; AdMob shows a loaded interstitial at once and reports a loaded
     * video available. Any other provider has no ad.
     */
    public void requestAd(String provider, String adType, boolean parentalGate) {
        // Set before the switch, so network names the provider even when the answer is
        // AdNotAvailable.
        network = provider;
        AdMobManager adMob = AdMobManager.getInstance();
        switch (lower(provider)) {
            case "chartboost":
                // Chartboost reports availability through its own manager, so this method sends no
                // callback for it.
                ChartBoostManager.getInstance().requestChartBoostAd(SpilSdk.getInstance(context).getContext(),
                        adType, parentalGate);
                return;
            case "admob":
                // Any adType other than interstitial (in any case) is treated as a reward video.
                if (lower(adType).equals("interstitial")) {
                    // A loaded interstitial is shown at once, without an AdAvailable callback. An
                    // unloaded or missing one falls through to AdNotAvailable.
                    if (adMob.getInterstitialAd() != null && adMob.getInterstitialAd().isLoaded()) {
                        adMob.isInterstitialEnabled = true;
                        showAdMob("interstitial");
                        return;
                    }
                } else if (adMob.getRewardedVideoAd() != null && adMob.getRewardedVideoAd().isLoaded()) {
                    // Sets the flag that playVideo checks; the video itself waits until playVideo
                    // is called.
                    adMob.isVideoEnabled = true;
                    callbacks().AdAvailable(adType);
                    return;
                }
                break;
        }
        // Reached for an unknown provider and for an AdMob ad that is missing or not loaded.
        callbacks().AdNotAvailable(adType);
    }

    /** Shows the reward video found available by requestAd. */
    public void playVideo(String provider, String adType) {
        network = provider;
        // Each provider shows only while its isVideoEnabled flag is set. For AdMob that flag is
        // set here by requestAd or by a finished load.
        if (lower(provider).equals("chartboost") && ChartBoostManager.getInstance().isVideoEnabled) {
            ChartBoostManager.getInstance().showChartBoost(SpilSdk.getInstance(context).getContext());
        } else if (lower(provider).equals("admob") && AdMobManager.getInstance().isVideoEnabled) {
            showAdMob("rewardVideo");
        } else {
            callbacks().AdNotAvailable(adType);
        }
    }

    /** Asks the backend for a reward video, or the player for consent to personalised ads first. */
    public void requestRewardVideo(String location, String rewardType) {
        // Without consent the consent screen opens and no event is tracked, so this call requests
        // nothing.
        if (!PrivacyPolicyManager.allowsPersonalisedAds(context)) {
            PrivacyPolicyManager.open(SpilSdk.getInstance(context).getContext(), 2);
            return;
        }
        track("requestRewardVideo", location, rewardType);
    }

    public void requestMoreApps() {
        track("requestMoreApps", null, null);
    }

    /** Opens the kept more apps page. */
    public void playMoreApps() {
        JSONObject moreApps = SpilMoreAppsManager.getInstance().spilMoreAppsObject;
        // Needs both the flag and the page, which are set by a "show" response with adType
        // moreApps.
        if (!SpilMoreAppsManager.getInstance().isMoreAppsEnabled || moreApps == null) {
            callbacks().AdNotAvailable("moreApps");
            return;
        }
        // The page's own provider is recorded, defaulting when the page names none.
        network = moreApps.optString("provider", "Spil");
        // A page without "url" passes null to the web view.
        WebManager.openWebView(SpilSdk.getInstance(context).getContext(), moreApps.optString("url", null), "moreApps", null);
    }

    private void showAdMob(String adType) {
        // Built on the application context; start decides which context launches it.
        Intent intent = new Intent(context, AdMobAdActivity.class);
        intent.putExtra("adType", adType);
        start(intent);
    }

    private void start(Intent intent) {
        Context game = SpilSdk.getInstance(context).getContext();
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(game instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        game.startActivity(intent);
    }

    private void track(String name, String location, String rewardType) {
        Event event = new Event(context);
        event.setName(name);
        // JSONObject.put with a null value removes the key, so a null location or rewardType
        // leaves that key out of the event.
        event.addCustomData("location", location);
        event.addCustomData("rewardType", rewardType);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /**
     * Looked up on every call, so the AdCallbacks SpilSdk holds at that moment is the one used.
     */
    private AdCallbacks callbacks() {
        return SpilSdk.getInstance(context).getAdCallbacks();
    }

    private static String lower(String text) {
        // Gives a null-safe, case- and space-insensitive key for the switches; for example, "
        // AdMob " becomes "admob".
        return text == null ? "" : text.toLowerCase().trim();
    }
}
