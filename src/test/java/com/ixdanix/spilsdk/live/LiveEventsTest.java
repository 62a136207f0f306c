package com.ixdanix.spilsdk.live;

import static com.ixdanix.spilsdk.SpilTestSupport.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.web.PageTestSupport;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest extends PageTestSupport {
    /** A request answer with a start stage at stage1.html and the given other fields. */
    private static String request(String fields) {
        return "\"requestLiveEvent\":[{\"name\":\"liveEvent\",\"action\":\"request\",\"data\":{" + fields
                + "\"liveEventId\":7,\"startDate\":1000,\"endDate\":2000,\"config\":{\"theme\":\"snow\"},"
                + "\"stage\":{\"url\":\"file:///tmp/stage1.html\",\"rewards\":[]}}}]";
    }

    private WebViewActivity requestAndOpen() throws Exception {
        game.requestLiveEvent();
        waitFor(() -> !messages("LiveEventAvailable").isEmpty());
        game.openLiveEvent();
        Intent intent = waitForPage();
        assertEquals("liveEvent", intent.getStringExtra("eventName"));
        assertEquals("file:///tmp/stage1.html", intent.getStringExtra("webViewUrl"));
        return open(intent);
    }

    @Test
    public void requestOpenAdvanceAndComplete() throws Exception {
        start("{" + request("") + ",\"liveEventNextStage\":[{\"name\":\"liveEvent\",\"action\":\"nextStage\",\"data\":"
                + "{\"valid\":true,\"nextStage\":{\"url\":\"file:///tmp/stage2.html\",\"rewards\":[]}}},"
                + "{\"name\":\"liveEvent\",\"action\":\"nextStage\",\"data\":{\"valid\":true,\"noMoreStages\":true}}]}");
        WebViewActivity page = requestAndOpen();
        assertEquals("{\"theme\":\"snow\"}", game.getLiveEventConfig());
        assertEquals("1000", game.getLiveEventStartDate());
        assertEquals("2000", game.getLiveEventEndDate());
        assertEquals(Collections.singletonList(""), messages("LiveEventStageOpen"));

        page.javascriptBridge.nextStage();
        waitFor(() -> shadowOf(webView()).getLastLoadedUrl().startsWith("file:///tmp/stage2.html#"));
        assertEquals(7, sent("liveEventNextStage", 0).getInt("liveEventId"));
        assertTrue(page.javascriptBridge.getEventData().contains("stage2.html"));

        page.javascriptBridge.nextStage();
        waitFor(page::isFinishing);
        assertEquals(1, messages("LiveEventCompleted").size());
    }

    @Test
    public void applyItemsOwnedThenExternalWithTheThreeRewardKinds() throws Exception {
        start("{" + request("\"currentStage\":{\"url\":\"file:///tmp/stage1.html\",\"rewards\":[]},") + ",\"liveEventApplyItems\":[{\"name\":\"liveEvent\",\"action\":\"applyItems\",\"data\":"
                + "{\"valid\":true,\"metRequirements\":false,\"progress\":[1]}},"
                + "{\"name\":\"liveEvent\",\"action\":\"applyItems\",\"data\":{\"valid\":true,\"metRequirements\":true,"
                + "\"reward\":[{\"type\":\"CURRENCY\",\"id\":1,\"amount\":10},{\"type\":\"ITEM\",\"id\":5,\"amount\":2},"
                + "{\"type\":\"EXTERNAL\",\"id\":\"trophy\",\"amount\":1}],"
                + "\"nextStage\":{\"url\":\"file:///tmp/stage2.html\",\"rewards\":[]}}}]}");
        WebViewActivity page = requestAndOpen();

        page.javascriptBridge.applyItems("[{\"id\":5,\"amount\":1}]");
        waitFor(() -> messages("LiveEventMetRequirements").equals(Collections.singletonList("false")));
        assertEquals(5, sent("liveEventApplyItems", 0).getJSONArray("items").getJSONObject(0).getInt("id"));
        assertTrue(messages("LiveEventUsedExternalItems").isEmpty());

        page.javascriptBridge.applyItems("[{\"id\":\"goldenKey\",\"amount\":1}]");
        assertEquals(Collections.singletonList("[{\"id\":\"goldenKey\",\"amount\":1}]"), messages("LiveEventUsedExternalItems"));
        waitFor(() -> messages("LiveEventMetRequirements").size() == 2);
        JSONArray external = new JSONArray(messages("LiveEventReward").get(0));
        assertEquals(1, external.length());
        assertEquals("trophy", external.getJSONObject(0).getString("externalId"));
        waitFor(() -> shadowOf(webView()).getLastLoadedUrl().startsWith("file:///tmp/stage2.html#"));
        assertEquals(3, new JSONObject(page.javascriptBridge.getEventData()).getJSONArray("givenReward").length());
    }

    @Test
    public void errorAnswers() throws Exception {
        start("{\"requestLiveEvent\":[{\"name\":\"liveEvent\",\"action\":\"request\",\"data\":{}},"
                + "{\"name\":\"liveEvent\",\"action\":\"notAvailable\"}],"
                + "\"liveEventNextStage\":[{\"name\":\"liveEvent\",\"action\":\"nextStage\",\"data\":{\"valid\":false}}]}");
        game.requestLiveEvent();
        waitFor(() -> messages("LiveEventError").equals(Collections.singletonList(ErrorCodes.LiveEventServerError.toJson())));
        game.requestLiveEvent();
        waitFor(() -> !messages("LiveEventNotAvailable").isEmpty());

        WebViewActivity page = open(new Intent(game, WebViewActivity.class)
                .putExtra("eventName", "liveEvent").putExtra("webViewUrl", "file:///tmp/stage1.html"));
        page.javascriptBridge.nextStage();
        waitFor(page::isFinishing);
        assertEquals(ErrorCodes.LiveEventInvalidNextStage.toJson(), messages("LiveEventError").get(1));
    }
}
