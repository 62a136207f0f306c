/*
 * Drives the ad calls on the game activity and checks the AdAvailable, AdNotAvailable and
 * AdFinished messages and the screens they start. Each test first stores a privacy value and then
 * launches with a JSON object whose keys are request names and whose values are the advertisement
 * responses for those requests. The tests that expect ads to run use privacy value 3. With value
 * 1, a reward video request opens the privacy screen and never reaches the backend.
 */
package com.ixdanix.spilsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.ads.admob.AdMobAdActivity;
import com.ixdanix.spilsdk.utils.privacy.PrivacyPolicyActivity;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The ad jobs, run from the game activity with the backend stand-in and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SpilTestSupport {

    /**
     * The privacy value is saved before launching, so the game starts with that choice already in
     * storage.
     */
    private void launch(int privValue, String responses) throws Exception {
        sdk().savePrivValue(privValue);
        launch(responses);
    }

    /**
     * Parses the newest AdFinished message as JSON. If no AdFinished has arrived, get(size() - 1)
     * becomes get(-1) and throws IndexOutOfBoundsException.
     */
    private static JSONObject lastFinished() throws Exception {
        List<String> finished = messages("AdFinished");
        return new JSONObject(finished.get(finished.size() - 1));
    }

    @Test
    public void initAtLaunchStartsBothProvidersAndChartboostVideoFinishesWithReward() throws Exception {
        // The init response carries both provider setups. The test waits for two AdAvailable
        // messages and checks that the Chartboost app id was written to storage.
        launch(3, "{\"advertisementInit\":{\"name\":\"advertisement\",\"action\":\"init\",\"data\":{\"providers\":{"
                + "\"chartboost\":{\"appId\":\"cb-app\",\"appSignature\":\"cb-sig\"},\"admob\":{\"adUnitId\":\"unit-1\"}}}}}");
        waitUntil(() -> messages("AdAvailable").size() == 2);
        assertEquals("cb-app", SpilSdk.getInstance(activity).getStorageUtil().getString("chartBoostAppId", null));

        // A Chartboost reward video is requested and then played. The last AdFinished has type
        // rewardVideo and reward "1".
        activity.requestAd("chartboost", "rewardVideo", false);
        activity.playVideo("chartboost", "rewardVideo");

        JSONObject finished = lastFinished();
        assertEquals("rewardVideo", finished.getString("type"));
        assertEquals("1", finished.getJSONObject("reward").getString("reward"));
    }

    @Test
    public void adMobInterstitialShowsAtOnceAndRewardVideoComesFromTheBackend() throws Exception {
        launch(3, "{\"requestRewardVideo\":{\"name\":\"advertisement\",\"action\":\"show\","
                + "\"data\":{\"provider\":\"AdMob\",\"adType\":\"rewardVideo\"}}}");
        activity.startAdMob("unit-1", "test-device");
        idle();

        activity.requestAd("admob", "interstitial", false);
        // The interstitial request only starts AdMobAdActivity. Building that activity from the
        // started intent shows the ad, after which AdFinished has type interstitial and the
        // activity is finishing.
        Robolectric.buildActivity(AdMobAdActivity.class, started(AdMobAdActivity.class)).setup();
        idle();
        assertEquals("interstitial", lastFinished().getString("type"));
        assertTrue(AdMobAdActivity.activity.isFinishing());

        // This reward video request goes to the backend, whose response names AdMob. The wait is
        // for four AdAvailable messages in total, counting those already sent earlier in this
        // test.
        activity.requestRewardVideo("shop", "coins");
        waitUntil(() -> messages("AdAvailable").size() == 4);
        activity.playVideo("admob", "rewardVideo");
        Intent video = started(AdMobAdActivity.class);
        assertEquals("rewardVideo", video.getStringExtra("adType"));
        Robolectric.buildActivity(AdMobAdActivity.class, video).setup();
        idle();
        // Closing the video reports reason close and the currency name given in the request. The
        // display is also reported to the backend as rewardVideoDidDisplay.
        assertEquals("close", lastFinished().getString("reason"));
        assertEquals("coins", lastFinished().getJSONObject("reward").getString("currencyName"));
        waitUntil(() -> backend.getReceivedNames().contains("rewardVideoDidDisplay"));
    }

    @Test
    public void moreAppsKeptThenOpened() throws Exception {
        // The moreApps response carries the URL that the web view must later open.
        launch(3, "{\"requestMoreApps\":{\"name\":\"advertisement\",\"action\":\"show\","
                + "\"data\":{\"provider\":\"Spil\",\"adType\":\"moreApps\",\"url\":\"http://more.invalid/apps\"}}}");
        activity.requestMoreApps();
        waitUntil(() -> messages("AdAvailable").contains("moreApps"));

        // Playing more apps starts WebViewActivity with that URL as webViewUrl and moreApps as
        // eventName.
        activity.playMoreApps();

        Intent intent = started(WebViewActivity.class);
        assertEquals("http://more.invalid/apps", intent.getStringExtra("webViewUrl"));
        assertEquals("moreApps", intent.getStringExtra("eventName"));
    }

    @Test
    public void adsNotAvailable() throws Exception {
        // The backend answers the reward video request with notAvailable.
        launch(3, "{\"requestRewardVideo\":{\"name\":\"advertisement\",\"action\":\"notAvailable\",\"data\":{}}}");
        activity.requestRewardVideo("shop", "coins");
        waitUntil(() -> messages("AdNotAvailable").contains("rewardVideo"));

        // Each of these three calls adds an AdNotAvailable: more apps was never requested, the
        // network is unknown, and no AdMob reward video was requested. The list keeps arrival
        // order, which gives the four entries asserted below.
        activity.playMoreApps();
        activity.requestAd("unknownNetwork", "interstitial", false);
        activity.playVideo("admob", "rewardVideo");

        assertEquals(List.of("rewardVideo", "moreApps", "interstitial", "rewardVideo"), messages("AdNotAvailable"));
    }

    @Test
    public void rewardVideoRefusedByPrivacyChoiceOpensAdsScreen() throws Exception {
        // Privacy value 1, with no canned responses.
        launch(1, null);
        activity.requestRewardVideo("shop", "coins");

        // The privacy screen opens with openId 2. The sleep gives any stray backend request time
        // to arrive before the test asserts that requestRewardVideo was never sent.
        assertEquals(2, started(PrivacyPolicyActivity.class).getIntExtra("openId", -1));
        Thread.sleep(300);
        assertFalse(backend.getReceivedNames().contains("requestRewardVideo"));
    }
}
