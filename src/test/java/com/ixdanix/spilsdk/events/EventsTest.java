package com.ixdanix.spilsdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private BackendStandIn backend;
    private SpilUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startWithJson("{\"levelStart\":[{\"name\":\"config\",\"type\":\"config\","
                + "\"action\":\"request\",\"data\":{\"lives\":3}}]}");
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        activity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
        waitFor(() -> backend.getReceivedNames().contains("requestGameData"));
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    @Test
    public void sendsTheBridgeEventWithItsIdsAndRoutesTheAnswer() throws Exception {
        activity.trackEvent("levelStart", "{\"level\":\"1\"}");
        waitFor(() -> !SpilTestSupport.messages("ConfigUpdated").isEmpty());

        JSONObject body = new JSONObject(received("levelStart").get(0));
        assertEquals("1", body.getJSONObject("data").getString("level"));
        assertEquals(activity.getSpilUserId(), body.getString("uid"));
        assertEquals(activity.getDeviceId_2(), body.getString("deviceId"));
        assertEquals("3", activity.getConfigValue("lives"));
    }

    @Test
    public void queuesOfflineEventsAndSendsEachOnceWhenTheNetworkIsBack() throws Exception {
        setConnected(false);
        activity.trackEvent("a", "null");
        activity.trackEvent("b", "{}");
        assertEquals(2, EventManager.getInstance(activity).getPersistenceEventsList(1).size());

        setConnected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> received("a").size() == 1 && received("b").size() == 1);
        activity.trackEvent("c", "null");
        waitFor(() -> received("c").size() == 1);

        assertEquals(Collections.singletonList("a"), filter(backend.getReceivedNames(), "a"));
        assertEquals(Collections.singletonList("b"), filter(backend.getReceivedNames(), "b"));
        assertTrue(new JSONObject(received("a").get(0)).getBoolean("queued"));
        assertTrue(EventManager.getInstance(activity).getPersistenceEventsList(1).isEmpty());
    }

    @Test
    public void keepsOneQueuedGameStateAndNoDuplicates() throws Exception {
        setConnected(false);
        Event level = named("levelUp");
        SpilSdk.getInstance(activity).trackEvent(level, null);
        SpilSdk.getInstance(activity).trackEvent(level, null);
        SpilSdk.getInstance(activity).trackEvent(named("updateGameState"), null);
        Thread.sleep(5);
        Event latest = named("updateGameState");
        SpilSdk.getInstance(activity).trackEvent(latest, null);

        List<Event> queued = EventManager.getInstance(activity).getPersistenceEventsList(1);
        assertEquals(2, queued.size());
        assertEquals("levelUp", queued.get(0).getName());
        assertEquals(latest.getTimestamp(), queued.get(1).getTimestamp());
    }

    private Event named(String name) {
        Event event = new Event(activity);
        event.setName(name);
        return event;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private List<String> received(String name) {
        List<String> bodies = new ArrayList<>();
        for (String[] event : backend.getReceived()) {
            if (event[0].equals(name)) {
                bodies.add(event[1]);
            }
        }
        return bodies;
    }

    private static List<String> filter(List<String> names, String name) {
        List<String> found = new ArrayList<>(names);
        found.retainAll(Collections.singletonList(name));
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
