package com.ixdanix.spilsdk.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.live.LiveEventManager;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's side of WebViewActivity ("SpilAndroidBridge" in the page). A page opened with event
 * data is one of the SDK's own pages: it stays hidden behind the spinner until it calls
 * pageLoaded(). The page's calls arrive off the main thread and are run on it.
 */
public class JavascriptBridge {
    private final WebViewActivity activity;
    private final String eventName;
    private String eventData;
    private boolean rewardsCollected;

    public JavascriptBridge(WebViewActivity activity, WebView webView, Bundle extras) {
        this.activity = activity;
        // A missing event name becomes empty, which collectRewards handles as a splash screen.
        this.eventName = extras.getString("eventName", "");
        this.eventData = extras.getString("eventData", null);
        if (eventData != null) {
            // The page stays hidden until it calls pageLoaded(); a page with event data that never
            // calls it stays behind the spinner.
            webView.setVisibility(View.INVISIBLE);
            activity.showAdvanceSpinner(activity);
        }
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    /** The page's event data (JSON), or null. */
    @JavascriptInterface
    public String getEventData() {
        return eventData;
    }

    @JavascriptInterface
    public void pageLoaded() {
        activity.hideSpinner();
    }

    @JavascriptInterface
    public void closeWebView() {
        activity.runOnUiThread(activity::finish);
    }

    /**
     * Credits the currencies and items that the event data lists under "rewards" (once) and tells
     * the game about all of them (DailyBonusReward or SplashScreenReward).
     */
    @JavascriptInterface
    public void collectRewards() {
        activity.runOnUiThread(() -> {
            boolean dailyBonus = eventName.equalsIgnoreCase("dailyBonus");
            // Every collectRewards run is queued on the main thread, so this check and the flag
            // are never raced: two quick calls credit only once.
            if (rewardsCollected) {
                LoggingUtil.w("Rewards already collected");
                return;
            }
            SpilSdk spilSdk = SpilSdk.getInstance(activity);
            String reason = dailyBonus ? "Daily Bonus" : "Splash Screen";
            try {
                // A null or malformed eventData lands in the catch below.
                JSONArray rewards = new JSONObject(eventData).getJSONArray("rewards");
                for (int i = 0; i < rewards.length(); i++) {
                    JSONObject reward = rewards.getJSONObject(i);
                    // Types other than CURRENCY and ITEM are not credited, yet they still go to
                    // the game in the array below.
                    if (reward.getString("type").equals("CURRENCY")) {
                        spilSdk.addCurrencyToWallet(reward.getInt("id"), reward.getInt("amount"), reason, null, null, null);
                    } else if (reward.getString("type").equals("ITEM")) {
                        spilSdk.addItemToInventory(reward.getInt("id"), reward.getInt("amount"), reason, null, null, null);
                    }
                }
                rewardsCollected = true;
                if (dailyBonus) {
                    spilSdk.getDailyBonusCallbacks().dailyBonusReward(rewards.toString());
                } else {
                    spilSdk.getSplashScreenCallbacks().splashScreenReward(rewards.toString());
                }
            } catch (JSONException | NullPointerException e) {
                LoggingUtil.e("Could not collect the rewards of " + eventData);
                // Only the daily bonus tells the game of the failure; a splash screen failure is
                // only logged.
                if (dailyBonus) {
                    spilSdk.getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusServerError);
                }
            }
        });
    }

    /** The live event stage page asks for its next stage. */
    @JavascriptInterface
    public void nextStage() {
        activity.runOnUiThread(() -> LiveEventManager.getInstance(activity.getApplicationContext()).advanceToNextStage());
    }

    /** The live event stage page applies items: a JSON array of {"id", "amount"}. */
    @JavascriptInterface
    public void applyItems(final String items) {
        activity.runOnUiThread(() -> {
            try {
                // A null items string fails in JSONArray and is logged like malformed JSON.
                LiveEventManager.getInstance(activity.getApplicationContext()).applyItems(new JSONArray(items));
            } catch (JSONException | NullPointerException e) {
                LoggingUtil.e("Could not read the applied items " + items);
            }
        });
    }
}
