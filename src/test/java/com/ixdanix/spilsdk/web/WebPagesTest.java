/*
 * Opens the SDK web pages from the game: daily bonus, splash screen, help center and live event
 * stages. Each test queues backend answers, waits for the WebViewActivity start the SDK records,
 * and builds the activity from that intent. It then drives the page through its javascriptBridge
 * methods or its WebViewClient, as page script and the WebView would. Assertions cover the extras
 * the page starts with, the messages sent to the game, the events the backend receives, and the
 * urls later loaded into the same WebView. webView reads the static relativeLayout, so it sees
 * only the most recently created page.
 */
package com.ixdanix.spilsdk.web;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** The web pages and the live event stage pages, opened by the game against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends SpilTestSupport {

    private static Intent waitForPage() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls until a start is recorded, since the start follows a backend answer; the
        // one-element array lets the lambda hand back the intent, and each call consumes one
        // recorded start.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView() {
        // The WebView is taken as the last child of the static layout, so it belongs to the most
        // recently created page.
        return (WebView) WebViewActivity.relativeLayout.getChildAt(WebViewActivity.relativeLayout.getChildCount() - 1);
    }

    @Test
    @Config(qualifiers = "+land")
    public void dailyBonusOpensInTheGameOrientationAndCollectsItsRewardsOnce() throws Exception {
        String rewards = "[{'type':'CURRENCY','id':1,'amount':100},{'type':'ITEM','id':2,'amount':1},{'type':'EXTERNAL','id':'badge','amount':1}]";
        launch(q("{'requestDailyBonus':[{'name':'dailyBonus','action':'show','data':{'url':'file:///tmp/b.html','rewards':" + rewards + "}}]}"));
        activity.requestDailyBonus();
        Intent intent = waitForPage();
        assertEquals("file:///tmp/b.html", intent.getStringExtra("webViewUrl"));

        WebViewActivity page = open(intent);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(1, messages("DailyBonusOpen").size());
        // The WebView stays invisible until the page reports itself loaded, which also removes the
        // spinner.
        assertEquals(View.INVISIBLE, webView().getVisibility());
        page.javascriptBridge.pageLoaded();
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertNull(page.spinnerLoading);

        page.javascriptBridge.collectRewards();
        page.javascriptBridge.collectRewards();
        // Collecting twice gives a single reward message, which holds the whole rewards array.
        assertEquals(singletonList(new JSONArray(rewards).toString()), messages("DailyBonusReward"));
        page.javascriptBridge.closeWebView();
        assertTrue(page.isFinishing());
        // Exactly one updatePlayerData is awaited after the rewards are collected.
        waitUntil(() -> bodies("updatePlayerData").size() == 1);
    }

    @Test
    public void splashScreenSendsItsTypeOpensAndTellsWhenNotAvailable() throws Exception {
        launch(q("{'requestSplashScreen':[{'name':'splashScreen','action':'show','data':{'url':'file:///tmp/s.html'}},"
                + "{'name':'splashScreen','action':'notAvailable'}]}"));
        activity.requestSplashScreen("levelEnd");
        assertEquals("splashScreen", waitForPage().getStringExtra("eventName"));
        // The splash type passed in is sent in the request data.
        assertEquals("levelEnd", sent("requestSplashScreen", 1).getJSONObject("data").getString("type"));

        // The second request consumes the notAvailable answer.
        activity.requestSplashScreen(null);
        await("SplashScreenNotAvailable");
    }

    @Test
    public void helpCenterOpensTheConfiguredPageWithTheEmail() throws Exception {
        launch("{}");
        activity.showZendeskWebViewHelpCenter("kim@example.org");
        // The configured help page gets the email URL-encoded, with the @ written as %40.
        assertEquals("https://help.production.invalid/hc?email=kim%40example.org", waitForPage().getStringExtra("webViewUrl"));
    }

    @Test
    public void aPageThatFailsToLoadReportsClosesAndSendsAnError() throws Exception {
        launch("{}");
        WebManager.openWebView(activity, "file:///tmp/missing.html", "splashScreen", "{}");
        WebViewActivity page = open(waitForPage());
        WebResourceError notFound = new WebResourceError() {
            public int getErrorCode() { return -14; }
            public CharSequence getDescription() { return "not found"; }
        };
        // An image of the page failing leaves the page open.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), request("file:///tmp/missing.png", false), notFound);
        assertTrue(messages("SplashScreenError").isEmpty());
        assertFalse(page.isFinishing());

        // Only a failure of the main frame closes the page, reports SplashScreenError and sends an
        // error event that ends with the url and the error description.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), request("file:///tmp/missing.html", true), notFound);

        assertEquals(singletonList(ErrorCodes.SplashScreenLoadError.toJson()), messages("SplashScreenError"));
        assertTrue(page.isFinishing());
        waitUntil(() -> backend.getReceivedNames().contains("error"));
        assertTrue(sent("error", 1).getJSONObject("data").getString("message").endsWith("missing.html --- With error: not found"));

        // A page started without extras finishes, and is destroyed without a close callback.
        Robolectric.buildActivity(WebViewActivity.class, new Intent(activity, WebViewActivity.class)).setup().destroy();
        assertTrue(messages("SplashScreenClosed").isEmpty());
    }

    private WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy returns the flag for isForMainFrame and the parsed url for any other call,
        // which covers the getUrl read.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
    }

    /** A request answer with a start stage at stage1.html and the given other fields. */
    private static String request(String fields) {
        // Builds an answer fragment with the extra fields first in data, so a caller can add
        // currentStage; any non-empty fields string must end with a comma.
        return "'requestLiveEvent':[{'name':'liveEvent','action':'request','data':{" + fields
                + "'liveEventId':7,'startDate':1000,'endDate':2000,'config':{'theme':'snow'},"
                + "'stage':{'url':'file:///tmp/stage1.html','rewards':[]}}}]";
    }

    /**
     * Requests the event, waits for LiveEventAvailable, opens it and checks that the page starts
     * at the first stage url.
     */
    private WebViewActivity requestAndOpen() throws Exception {
        activity.requestLiveEvent();
        await("LiveEventAvailable");
        activity.openLiveEvent();
        Intent intent = waitForPage();
        assertEquals("file:///tmp/stage1.html", intent.getStringExtra("webViewUrl"));
        return open(intent);
    }

    @Test
    public void liveEventRequestOpenAdvanceAndComplete() throws Exception {
        launch(q("{" + request("") + ",'liveEventNextStage':[{'name':'liveEvent','action':'nextStage','data':"
                + "{'valid':true,'nextStage':{'url':'file:///tmp/stage2.html','rewards':[]}}},"
                + "{'name':'liveEvent','action':'nextStage','data':{'valid':true,'noMoreStages':true}}]}"));
        WebViewActivity page = requestAndOpen();
        assertEquals(q("{'theme':'snow'}"), activity.getLiveEventConfig());
        assertEquals("1000", activity.getLiveEventStartDate());
        assertEquals("2000", activity.getLiveEventEndDate());
        // Opening a stage tells the game with an empty message.
        assertEquals(singletonList(""), messages("LiveEventStageOpen"));

        page.javascriptBridge.nextStage();
        // The next stage loads into the same WebView with a fragment appended, so only the url
        // prefix is matched.
        waitUntil(() -> shadowOf(webView()).getLastLoadedUrl().startsWith("file:///tmp/stage2.html#"));
        assertEquals(7, sent("liveEventNextStage", 1).getJSONObject("data").getInt("liveEventId"));
        assertTrue(page.javascriptBridge.getEventData().contains("stage2.html"));

        // The second nextStage answer, noMoreStages, completes the event and finishes the page.
        page.javascriptBridge.nextStage();
        waitUntil(page::isFinishing);
        assertEquals(1, messages("LiveEventCompleted").size());
        page.onDestroy(); // as Android does once the page finishes: the advanced page still tells its close
        assertEquals(singletonList(""), messages("LiveEventStageClosed"));
    }

    @Test
    public void liveEventApplyItemsOwnedThenExternalWithTheThreeRewardKinds() throws Exception {
        launch(q("{" + request("'currentStage':{'url':'file:///tmp/stage1.html','rewards':[]},")
                + ",'liveEventApplyItems':[{'name':'liveEvent','action':'applyItems','data':{'valid':true,'metRequirements':false,'progress':[1]}},"
                + "{'name':'liveEvent','action':'applyItems','data':{'valid':true,'metRequirements':true,"
                + "'reward':[{'type':'CURRENCY','id':1,'amount':10},{'type':'ITEM','id':5,'amount':2},"
                + "{'type':'EXTERNAL','id':'trophy','amount':1}],"
                + "'nextStage':{'url':'file:///tmp/stage2.html','rewards':[]}}}]}"));
        WebViewActivity page = requestAndOpen();

        // Item 5 is sent to the backend, and the first applyItems answer reports that the
        // requirements are not met.
        page.javascriptBridge.applyItems(q("[{'id':5,'amount':1}]"));
        waitUntil(() -> messages("LiveEventMetRequirements").equals(singletonList("false")));
        assertEquals(5, sent("liveEventApplyItems", 1).getJSONObject("data").getJSONArray("items").getJSONObject(0).getInt("id"));
        assertTrue(messages("LiveEventUsedExternalItems").isEmpty());

        String external = q("[{'id':'goldenKey','amount':1}]");
        // Ids that are not numbers count as external items: they reach the game at once as
        // LiveEventUsedExternalItems, and the second queued answer then reports the requirements
        // met.
        page.javascriptBridge.applyItems(external);
        assertEquals(singletonList(external), messages("LiveEventUsedExternalItems"));
        waitUntil(() -> messages("LiveEventMetRequirements").size() == 2);
        // Of the three rewards, only the EXTERNAL one reaches the game as LiveEventReward, under
        // externalId; the page's event data lists all three as givenReward, and one
        // updatePlayerData is awaited.
        JSONArray rewarded = new JSONArray(messages("LiveEventReward").get(0));
        assertEquals(1, rewarded.length());
        assertEquals("trophy", rewarded.getJSONObject(0).getString("externalId"));
        waitUntil(() -> shadowOf(webView()).getLastLoadedUrl().startsWith("file:///tmp/stage2.html#"));
        assertEquals(3, new JSONObject(page.javascriptBridge.getEventData()).getJSONArray("givenReward").length());
        waitUntil(() -> bodies("updatePlayerData").size() == 1);
    }

    @Test
    public void liveEventErrorAnswers() throws Exception {
        launch(q("{'requestLiveEvent':[{'name':'liveEvent','action':'request','data':{}},"
                + "{'name':'liveEvent','action':'notAvailable'}],"
                + "'liveEventApplyItems':[{'name':'liveEvent','action':'applyItems','data':{'valid':true,'metRequirements':false,'progress':[1]}}],"
                + "'liveEventNextStage':[{'name':'liveEvent','action':'nextStage','data':{'valid':false}}]}"));
        // The first request answer has empty data, which gives LiveEventServerError.
        activity.requestLiveEvent();
        waitUntil(() -> messages("LiveEventError").equals(singletonList(ErrorCodes.LiveEventServerError.toJson())));
        activity.requestLiveEvent();
        await("LiveEventNotAvailable");

        // Opened directly, without a successful request, so no current stage is kept.
        WebViewActivity page = open(new Intent(activity, WebViewActivity.class)
                .putExtra("eventName", "liveEvent").putExtra("webViewUrl", "file:///tmp/stage1.html"));
        // Progress for a live event with no current stage is not kept.
        page.javascriptBridge.applyItems(q("[{'id':5,'amount':1}]"));
        waitUntil(() -> messages("LiveEventMetRequirements").equals(singletonList("false")));
        // The answer valid false adds LiveEventInvalidNextStage as the second LiveEventError and
        // finishes the page.
        page.javascriptBridge.nextStage();
        waitUntil(page::isFinishing);
        assertEquals(ErrorCodes.LiveEventInvalidNextStage.toJson(), messages("LiveEventError").get(1));
    }
}
