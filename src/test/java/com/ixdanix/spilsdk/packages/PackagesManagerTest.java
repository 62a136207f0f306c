/*
 * Requests packages and promotions through the game activity and checks what is kept and which
 * promotions count as running. The promotion helper builds a promotion whose package is p followed
 * by its id, whose only bundle is 7 and whose URL ends in promo followed by its id. Package and
 * bundle lookups return a promotion only when now lies between its start and end dates.
 * getAllPromotions returns every promotion received.
 */
package com.ixdanix.spilsdk.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Packages and promotions against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PackagesManagerTest extends SpilTestSupport {
    /**
     * One day in milliseconds, 86,400,000. The 24L makes the arithmetic long.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static String promotion(int id, long start, long end) {
        return "{\"id\":" + id + ",\"startDate\":" + start + ",\"endDate\":" + end
                + ",\"packages\":[\"p" + id + "\"],\"bundles\":[7],\"url\":\"http://127.0.0.1/promo" + id + "\"}";
    }

    @Test
    public void packagesAreKeptAcrossARestart() throws Exception {
        launch("{\"requestPackages\":[{\"name\":\"packages\",\"action\":\"request\","
                + "\"data\":{\"packages\":[{\"packageId\":\"gems\",\"items\":[]}]}}]}");
        // Nothing is known before the first request.
        assertNull(activity.getAllPackages());
        activity.requestPackages();
        await("PackagesAvailable");
        assertTrue(backend.getReceivedNames().contains("requestPackages"));

        // After the restart, gems comes back from what was kept, and the unknown package coins
        // gives null.
        reset();
        assertEquals("gems", new JSONObject(activity.getPackage("gems")).getString("packageId"));
        assertTrue(activity.getAllPackages().contains("gems"));
        assertNull(activity.getPackage("coins"));
    }

    @Test
    public void promotionsRunOnlyBetweenTheirDates() throws Exception {
        long now = System.currentTimeMillis();
        // Two answers are set up for requestPromotions: first three promotions, then an empty
        // list. Promotion 1 ended yesterday, 2 starts tomorrow, and 3 runs from yesterday to
        // tomorrow.
        launch("{\"requestPromotions\":[{\"name\":\"promotions\",\"action\":\"request\","
                + "\"data\":{\"promotions\":[" + promotion(1, now - 2 * DAY, now - DAY) + "," + promotion(2, now + DAY, now + 2 * DAY)
                + "," + promotion(3, now - DAY, now + DAY) + "]}},"
                + "{\"name\":\"promotions\",\"action\":\"request\",\"data\":{\"promotions\":[]}}]}");
        activity.requestPromotions();
        await("PromotionsAvailable");

        assertEquals(3, new org.json.JSONArray(activity.getAllPromotions()).length());
        // All three promotions list bundle 7, but only promotion 3 is running, so it is the one
        // returned.
        assertEquals(3, new JSONObject(activity.getBundlePromotion(7)).getInt("id"));
        assertEquals(3, new JSONObject(activity.getPackagePromotion("p3")).getInt("id"));
        assertNull(activity.getPackagePromotion("p1"));
        assertNull(activity.getPackagePromotion("p2"));
        assertNull(activity.getBundlePromotion(8));

        // The second answer is empty, giving PromotionsNotAvailable. Bundle 7 then finds nothing,
        // so the old list was replaced.
        activity.requestPromotions();
        await("PromotionsNotAvailable");
        assertNull(activity.getBundlePromotion(7));
    }

    @Test
    public void promotionScreenOpensOnlyAKnownPromotion() throws Exception {
        long now = System.currentTimeMillis();
        launch("{\"requestPromotions\":[{\"name\":\"promotions\",\"action\":\"request\","
                + "\"data\":{\"promotions\":[" + promotion(3, now - DAY, now + DAY) + "]}}]}");
        activity.requestPromotions();
        await("PromotionsAvailable");
        // Clears earlier starts, so the null check below sees only what showPromotionScreen(4)
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Id 4 was never received, so no screen opens and a PromotionsError named
        // PromotionNotFound is sent.
        activity.showPromotionScreen(4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> errors = messages("PromotionsError");
        assertEquals("PromotionNotFound", new JSONObject(errors.get(0)).getString("name"));

        activity.showPromotionScreen(3);
        // The known promotion opens the web view with its own URL and its JSON as eventData.
        Intent intent = started(WebViewActivity.class);
        assertEquals("http://127.0.0.1/promo3", intent.getStringExtra("webViewUrl"));
        assertEquals(3, new JSONObject(intent.getStringExtra("eventData")).getInt("id"));
    }
}
