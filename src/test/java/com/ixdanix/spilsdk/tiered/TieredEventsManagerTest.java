/*
 * Exercises the tiered events flow, where each requestTieredEvents call is answered by the next of
 * three queued answers: events with progress 3, then an update to 8, then an empty event list.
 * After each answer the kept state is read back through the activity getters. The progress page
 * test checks that showTierProgress starts a web page only for a known event id, and that it
 * passes the event together with its kept progress as extras.
 */
package com.ixdanix.spilsdk.tiered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdanix.spilsdk.SpilTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tiered events against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TieredEventsManagerTest extends SpilTestSupport {
    /**
     * One event with id 5 and a single tier; its url is what the progress page must receive as
     * webViewUrl.
     */
    private static final String EVENT = "{\"id\":5,\"name\":\"Climb\",\"startDate\":0,\"endDate\":1,"
            + "\"tiers\":[{\"requiredValue\":10}],\"url\":\"http://127.0.0.1/tiers\"}";

    @Before
    public void setUp() throws Exception {
        launch("{\"requestTieredEvents\":["
                + "{\"name\":\"tieredEvent\",\"action\":\"request\",\"data\":{\"tieredEvents\":[" + EVENT + "],"
                + "\"progress\":[{\"tieredEventId\":5,\"currentValue\":3}]}},"
                + "{\"name\":\"tieredEvent\",\"action\":\"update\",\"data\":{\"progress\":[{\"tieredEventId\":5,\"currentValue\":8}]}},"
                + "{\"name\":\"tieredEvent\",\"action\":\"request\",\"data\":{\"tieredEvents\":[]}}]}");
    }

    /**
     * Asserts exactly one message of the expected name, because each call consumes one queued
     * answer.
     */
    private void request(String expectedMethod) throws InterruptedException {
        activity.requestTieredEvents();
        assertEquals(1, await(expectedMethod).size());
    }

    @Test
    public void eventsAndProgressAreKeptThenUpdatedThenGone() throws Exception {
        // Before any request nothing is kept, so the getter returns null rather than an empty
        // array.
        assertNull(activity.getAllTieredEvents());
        request("TieredEventsAvailable");
        assertTrue(backend.getReceivedNames().contains("requestTieredEvents"));
        assertEquals("Climb", new JSONArray(activity.getAllTieredEvents()).getJSONObject(0).getString("name"));
        assertEquals(3, new JSONObject(activity.getTieredEventProgress(5)).getInt("currentValue"));
        // An id with no kept progress gives null.
        assertNull(activity.getTieredEventProgress(6));

        request("TieredEventUpdated");
        // The update answer carries only progress: it replaces the kept value 3 with 8 and is
        // passed on to the game.
        assertEquals(8, new JSONObject(messages("TieredEventUpdated").get(0)).getInt("currentValue"));
        assertEquals(8, new JSONObject(activity.getTieredEventProgress(5)).getInt("currentValue"));

        // An empty event list clears both the events and their progress.
        request("TieredEventsNotAvailable");
        assertNull(activity.getAllTieredEvents());
        assertNull(activity.getTieredEventProgress(5));
    }

    @Test
    public void progressPageOpensOnlyForAKnownEvent() throws Exception {
        request("TieredEventsAvailable");
        // Drops earlier recorded starts, so the null check below sees only what showTierProgress
        // itself does.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.showTierProgress(6);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The error message nests the name TieredEventShowProgressError inside the
        // TieredEventsError message.
        assertEquals("TieredEventShowProgressError",
                new JSONObject(messages("TieredEventsError").get(0)).getString("name"));

        activity.showTierProgress(5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tieredEvent", intent.getStringExtra("eventName"));
        assertEquals("http://127.0.0.1/tiers", intent.getStringExtra("webViewUrl"));
        JSONObject eventData = new JSONObject(intent.getStringExtra("eventData"));
        assertEquals(5, eventData.getInt("id"));
        // The event data extra carries the event merged with its kept progress, here currentValue
        // 3.
        assertEquals(3, eventData.getJSONObject("progress").getInt("currentValue"));
    }
}
