package com.ixdanix.spilsdk.tiered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tiered events against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TieredEventsManagerTest {
    private static final String EVENT = "{\"id\":5,\"name\":\"Climb\",\"startDate\":0,\"endDate\":1,"
            + "\"tiers\":[{\"requiredValue\":10}],\"url\":\"http://127.0.0.1/tiers\"}";
    private BackendStandIn backend;
    private SpilUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startWithJson("{\"requestTieredEvents\":["
                + "{\"name\":\"tieredEvent\",\"action\":\"request\",\"data\":{\"tieredEvents\":[" + EVENT + "],"
                + "\"progress\":[{\"tieredEventId\":5,\"currentValue\":3}]}},"
                + "{\"name\":\"tieredEvent\",\"action\":\"update\",\"data\":{\"progress\":[{\"tieredEventId\":5,\"currentValue\":8}]}},"
                + "{\"name\":\"tieredEvent\",\"action\":\"request\",\"data\":{\"tieredEvents\":[]}}]}");
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        activity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private void request(String expectedMethod) throws InterruptedException {
        activity.requestTieredEvents();
        long end = System.currentTimeMillis() + 10000;
        while (SpilTestSupport.messages(expectedMethod).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, SpilTestSupport.messages(expectedMethod).size());
    }

    @Test
    public void eventsAndProgressAreKeptThenUpdatedThenGone() throws Exception {
        assertNull(activity.getAllTieredEvents());
        request("TieredEventsAvailable");
        assertTrue(backend.getReceivedNames().contains("requestTieredEvents"));
        assertEquals("Climb", new JSONArray(activity.getAllTieredEvents()).getJSONObject(0).getString("name"));
        assertEquals(3, new JSONObject(activity.getTieredEventProgress(5)).getInt("currentValue"));
        assertNull(activity.getTieredEventProgress(6));

        request("TieredEventUpdated");
        assertEquals(8, new JSONObject(SpilTestSupport.messages("TieredEventUpdated").get(0)).getInt("currentValue"));
        assertEquals(8, new JSONObject(activity.getTieredEventProgress(5)).getInt("currentValue"));

        request("TieredEventsNotAvailable");
        assertNull(activity.getAllTieredEvents());
        assertNull(activity.getTieredEventProgress(5));
    }

    @Test
    public void progressPageOpensOnlyForAKnownEvent() throws Exception {
        request("TieredEventsAvailable");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.showTierProgress(6);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("TieredEventShowProgressError",
                new JSONObject(SpilTestSupport.messages("TieredEventsError").get(0)).getString("name"));

        activity.showTierProgress(5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tieredEvent", intent.getStringExtra("eventName"));
        assertEquals("http://127.0.0.1/tiers", intent.getStringExtra("webViewUrl"));
        JSONObject eventData = new JSONObject(intent.getStringExtra("eventData"));
        assertEquals(5, eventData.getInt("id"));
        assertEquals(3, eventData.getJSONObject("progress").getInt("currentValue"));
    }
}
