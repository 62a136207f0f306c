package com.ixdanix.spilsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.ixdanix.spilsdk.SpilTestSupport.messages;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends PageTestSupport {
    private static final String REWARDS = "[{\"type\":\"CURRENCY\",\"id\":1,\"amount\":100},"
            + "{\"type\":\"ITEM\",\"id\":2,\"amount\":1},{\"type\":\"EXTERNAL\",\"id\":\"badge\",\"amount\":1}]";

    @Test
    @Config(qualifiers = "+land")
    public void dailyBonusOpensInTheGameOrientationAndCollectsItsRewardsOnce() throws Exception {
        start("{\"requestDailyBonus\":[{\"name\":\"dailyBonus\",\"action\":\"show\","
                + "\"data\":{\"url\":\"file:///tmp/bonus.html\",\"rewards\":" + REWARDS + "}}]}");
        game.requestDailyBonus();
        Intent intent = waitForPage();
        assertEquals("dailyBonus", intent.getStringExtra("eventName"));
        assertEquals("file:///tmp/bonus.html", intent.getStringExtra("webViewUrl"));

        WebViewActivity page = open(intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(Collections.singletonList(""), messages("DailyBonusOpen"));
        assertEquals(View.INVISIBLE, webView().getVisibility());
        assertEquals("file:///tmp/bonus.html", new JSONObject(page.javascriptBridge.getEventData()).getString("url"));

        page.javascriptBridge.pageLoaded();
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertNull(page.spinnerLoading);
        page.javascriptBridge.collectRewards();
        page.javascriptBridge.collectRewards();
        List<String> rewards = messages("DailyBonusReward");
        assertEquals(1, rewards.size());
        assertEquals(new JSONArray(REWARDS).toString(), rewards.get(0));
        page.javascriptBridge.closeWebView();
        assertTrue(page.isFinishing());
    }

    @Test
    public void splashScreenSendsItsTypeOpensAndTellsWhenNotAvailable() throws Exception {
        start("{\"requestSplashScreen\":[{\"name\":\"splashScreen\",\"action\":\"show\",\"data\":{\"url\":\"file:///tmp/s.html\"}},"
                + "{\"name\":\"splashScreen\",\"action\":\"notAvailable\"}]}");
        game.requestSplashScreen("levelEnd");
        assertEquals("splashScreen", waitForPage().getStringExtra("eventName"));
        assertEquals("levelEnd", sent("requestSplashScreen", 0).getString("type"));
        assertEquals("portrait", WebManager.webViewActivityOrientation);

        game.requestSplashScreen(null);
        waitFor(() -> !messages("SplashScreenNotAvailable").isEmpty());
    }

    @Test
    public void helpCenterOpensTheConfiguredPageWithTheEmail() throws Exception {
        start("{}");
        game.showZendeskWebViewHelpCenter("kim@example.org");
        Intent intent = waitForPage();
        assertEquals("https://help.production.invalid/hc?email=kim%40example.org", intent.getStringExtra("webViewUrl"));
        assertNull(intent.getStringExtra("eventData"));
    }

    @Test
    public void aPageThatFailsToLoadReportsClosesAndSendsAnError() throws Exception {
        start("{}");
        WebManager.openWebView(game, "file:///tmp/missing.html", "splashScreen", "{}");
        WebViewActivity page = open(waitForPage());
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("file:///tmp/missing.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        });

        assertEquals(Collections.singletonList(ErrorCodes.SplashScreenLoadError.toJson()), messages("SplashScreenError"));
        assertTrue(page.isFinishing());
        waitFor(() -> backend.getReceivedNames().contains("error"));
        assertTrue(sent("error", 0).getString("message").contains("missing.html --- With error: not found"));
    }
}
