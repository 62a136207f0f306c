/*
 * Sends events through the game activity and checks the request bodies the backend receives, both
 * online and while the shadowed ConnectivityManager reports no network. Each test launches with a
 * levelStart response that updates the config to lives 3. setUp then waits until requestGameData
 * reaches the backend, so later body counts start from a known point. Offline events are stored in
 * the EventManager persistence list. Once the network returns and the main looper is advanced
 * eleven seconds, they are sent and the list empties.
 */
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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends SpilTestSupport {

    @Before
    public void setUp() throws Exception {
        launch("{\"levelStart\":[{\"name\":\"config\",\"type\":\"config\","
                + "\"action\":\"request\",\"data\":{\"lives\":3}}]}");
        waitUntil(() -> backend.getReceivedNames().contains("requestGameData"));
    }

    @Test
    public void sendsTheBridgeEventWithItsIdsAndRoutesTheAnswer() throws Exception {
        // levelStart is answered with the config from setUp, so ConfigUpdated shows the answer was
        // routed and lives becomes "3". The body carries the event data, uid equal to the Spil
        // user id, and deviceId equal to getDeviceId_2.
        activity.trackEvent("levelStart", "{\"level\":\"1\"}");
        await("ConfigUpdated");

        JSONObject body = new JSONObject(bodies("levelStart").get(0));
        assertEquals("1", body.getJSONObject("data").getString("level"));
        assertEquals(activity.getSpilUserId(), body.getString("uid"));
        assertEquals(activity.getDeviceId_2(), body.getString("deviceId"));
        assertEquals("3", activity.getConfigValue("lives"));
    }

    @Test
    public void queuesOfflineEventsAndSendsEachOnceWhenTheNetworkIsBack() throws Exception {
        // With no active network, both events are queued instead of sent. Both "null" and "{}" are
        // accepted as event data.
        setConnected(false);
        activity.trackEvent("a", "null");
        activity.trackEvent("b", "{}");
        assertEquals(2, EventManager.getInstance(activity).getPersistenceEventsList(1).size());

        setConnected(true);
        // Advancing the main looper clock by eleven seconds runs any work posted with a delay up
        // to that long; here that sends the queued events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> bodies("a").size() == 1 && bodies("b").size() == 1);
        // A new event after the flush must not resend a or b. The filters confirm each name
        // reached the backend exactly once, and a's body is marked queued.
        activity.trackEvent("c", "null");
        waitUntil(() -> bodies("c").size() == 1);

        assertEquals(Collections.singletonList("a"), filter(backend.getReceivedNames(), "a"));
        assertEquals(Collections.singletonList("b"), filter(backend.getReceivedNames(), "b"));
        assertTrue(new JSONObject(bodies("a").get(0)).getBoolean("queued"));
        assertTrue(EventManager.getInstance(activity).getPersistenceEventsList(1).isEmpty());
    }

    @Test
    public void keepsOneQueuedGameStateAndNoDuplicates() throws Exception {
        setConnected(false);
        // The same Event object is tracked twice while offline, followed by a private and a public
        // game state. The queue holds three entries with levelUp first, so the second levelUp adds
        // nothing.
        Event level = named("levelUp");
        SpilSdk.getInstance(activity).trackEvent(level, null);
        SpilSdk.getInstance(activity).trackEvent(level, null);
        activity.setPrivateGameState("{\"coins\":40}");
        activity.setPublicGameState("{\"level\":7}");

        List<Event> queued = EventManager.getInstance(activity).getPersistenceEventsList(1);
        assertEquals(3, queued.size());
        assertEquals("levelUp", queued.get(0).getName());

        setConnected(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitUntil(() -> bodies("updateGameState").size() == 2);
        // The two game states are sent in order: private first, then public.
        assertEquals("private", sent("updateGameState", 1).getJSONObject("data").getString("access"));
        assertEquals("public", sent("updateGameState", 2).getJSONObject("data").getString("access"));
        // Sending c after the flush leaves both counts unchanged, so nothing from the queue was
        // sent twice.
        activity.trackEvent("c", "null");
        waitUntil(() -> bodies("c").size() == 1);
        assertEquals(2, bodies("updateGameState").size());
        assertEquals(1, bodies("levelUp").size());
    }

    private Event named(String name) {
        Event event = new Event(activity);
        event.setName(name);
        return event;
    }

    /**
     * A null active network means offline. Otherwise the shadow reports a connected Wi-Fi network.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * retainAll keeps every occurrence of name, so a duplicate send yields a two-element list and
     * fails the singleton comparison.
     */
    private static List<String> filter(List<String> names, String name) {
        List<String> found = new ArrayList<>(names);
        found.retainAll(Collections.singletonList(name));
        return found;
    }
}
