package com.ixdanix.spilsdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.ads.admob.AdMobAdActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.ixdanix.spilsdk.utils.privacy.PrivacyPolicyActivity;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The ad jobs, run from the game activity with the backend stand-in and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private BackendStandIn backend;
    private SpilUnityActivity game;

    private void launch(int privValue, String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        SpilSdk sdk = SpilSdk.getInstance(RuntimeEnvironment.getApplication());
        sdk.getStorageUtil().putString("spilServerUrl", backend.getAddress());
        sdk.savePrivValue(privValue);
        game = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private static Intent started(Class<?> activity) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject lastFinished() throws Exception {
        List<String> finished = SpilTestSupport.messages("AdFinished");
        return new JSONObject(finished.get(finished.size() - 1));
    }

    @Test
    public void initAtLaunchStartsBothProvidersAndChartboostVideoFinishesWithReward() throws Exception {
        launch(3, "{\"advertisementInit\":{\"name\":\"advertisement\",\"action\":\"init\",\"data\":{\"providers\":{"
                + "\"chartboost\":{\"appId\":\"cb-app\",\"appSignature\":\"cb-sig\"},\"admob\":{\"adUnitId\":\"unit-1\"}}}}}");
        waitFor(() -> SpilTestSupport.messages("AdAvailable").size() == 2);
        assertEquals("cb-app", SpilSdk.getInstance(game).getStorageUtil().getString("chartBoostAppId", null));

        game.requestAd("chartboost", "rewardVideo", false);
        game.playVideo("chartboost", "rewardVideo");

        JSONObject finished = lastFinished();
        assertEquals("rewardVideo", finished.getString("type"));
        assertEquals("1", finished.getJSONObject("reward").getString("reward"));
    }

    @Test
    public void adMobInterstitialShowsAtOnceAndRewardVideoComesFromTheBackend() throws Exception {
        launch(3, "{\"requestRewardVideo\":{\"name\":\"advertisement\",\"action\":\"show\","
                + "\"data\":{\"provider\":\"AdMob\",\"adType\":\"rewardVideo\"}}}");
        game.startAdMob("unit-1", "test-device");
        shadowOf(Looper.getMainLooper()).idle();

        game.requestAd("admob", "interstitial", false);
        Robolectric.buildActivity(AdMobAdActivity.class, started(AdMobAdActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interstitial", lastFinished().getString("type"));
        assertTrue(AdMobAdActivity.activity.isFinishing());

        game.requestRewardVideo("shop", "coins");
        waitFor(() -> SpilTestSupport.messages("AdAvailable").size() == 4);
        game.playVideo("admob", "rewardVideo");
        Intent video = started(AdMobAdActivity.class);
        assertEquals("rewardVideo", video.getStringExtra("adType"));
        Robolectric.buildActivity(AdMobAdActivity.class, video).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("close", lastFinished().getString("reason"));
        assertEquals("coins", lastFinished().getJSONObject("reward").getString("currencyName"));
        waitFor(() -> backend.getReceivedNames().contains("rewardVideoDidDisplay"));
    }

    @Test
    public void moreAppsKeptThenOpened() throws Exception {
        launch(3, "{\"requestMoreApps\":{\"name\":\"advertisement\",\"action\":\"show\","
                + "\"data\":{\"provider\":\"Spil\",\"adType\":\"moreApps\",\"url\":\"http://more.invalid/apps\"}}}");
        game.requestMoreApps();
        waitFor(() -> SpilTestSupport.messages("AdAvailable").contains("moreApps"));

        game.playMoreApps();

        Intent intent = started(WebViewActivity.class);
        assertEquals("http://more.invalid/apps", intent.getStringExtra("webViewUrl"));
        assertEquals("moreApps", intent.getStringExtra("eventName"));
    }

    @Test
    public void adsNotAvailable() throws Exception {
        launch(3, "{\"requestRewardVideo\":{\"name\":\"advertisement\",\"action\":\"notAvailable\",\"data\":{}}}");
        game.requestRewardVideo("shop", "coins");
        waitFor(() -> SpilTestSupport.messages("AdNotAvailable").contains("rewardVideo"));

        game.playMoreApps();
        game.requestAd("unknownNetwork", "interstitial", false);
        game.playVideo("admob", "rewardVideo");

        assertEquals(List.of("rewardVideo", "moreApps", "interstitial", "rewardVideo"), SpilTestSupport.messages("AdNotAvailable"));
    }

    @Test
    public void rewardVideoRefusedByPrivacyChoiceOpensAdsScreen() throws Exception {
        launch(1, null);
        game.requestRewardVideo("shop", "coins");

        assertEquals(2, started(PrivacyPolicyActivity.class).getIntExtra("openId", -1));
        Thread.sleep(300);
        assertFalse(backend.getReceivedNames().contains("requestRewardVideo"));
    }
}
