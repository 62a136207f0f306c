package com.ixdanix.spilsdk.packages;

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

/** Packages and promotions against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PackagesManagerTest {
    private static final long DAY = 24L * 3600 * 1000;
    private BackendStandIn backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private SpilUnityActivity start(String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        return Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String promotion(int id, long start, long end) {
        return "{\"id\":" + id + ",\"startDate\":" + start + ",\"endDate\":" + end
                + ",\"packages\":[\"p" + id + "\"],\"bundles\":[7],\"url\":\"http://127.0.0.1/promo" + id + "\"}";
    }

    @Test
    public void packagesAreKeptAcrossARestart() throws Exception {
        SpilUnityActivity activity = start("{\"requestPackages\":[{\"name\":\"packages\",\"action\":\"request\","
                + "\"data\":{\"packages\":[{\"packageId\":\"gems\",\"items\":[]}]}}]}");
        assertNull(activity.getAllPackages());
        activity.requestPackages();
        waitFor(() -> !SpilTestSupport.messages("PackagesAvailable").isEmpty());
        assertTrue(backend.getReceivedNames().contains("requestPackages"));

        SpilTestSupport.reset();
        assertEquals("gems", new JSONObject(activity.getPackage("gems")).getString("packageId"));
        assertTrue(activity.getAllPackages().contains("gems"));
        assertNull(activity.getPackage("coins"));
    }

    @Test
    public void promotionsRunOnlyBetweenTheirDates() throws Exception {
        long now = System.currentTimeMillis();
        SpilUnityActivity activity = start("{\"requestPromotions\":[{\"name\":\"promotions\",\"action\":\"request\","
                + "\"data\":{\"promotions\":[" + promotion(1, now - 2 * DAY, now - DAY) + "," + promotion(2, now + DAY, now + 2 * DAY)
                + "," + promotion(3, now - DAY, now + DAY) + "]}},"
                + "{\"name\":\"promotions\",\"action\":\"request\",\"data\":{\"promotions\":[]}}]}");
        activity.requestPromotions();
        waitFor(() -> !SpilTestSupport.messages("PromotionsAvailable").isEmpty());

        assertEquals(3, new org.json.JSONArray(activity.getAllPromotions()).length());
        assertEquals(3, new JSONObject(activity.getBundlePromotion(7)).getInt("id"));
        assertEquals(3, new JSONObject(activity.getPackagePromotion("p3")).getInt("id"));
        assertNull(activity.getPackagePromotion("p1"));
        assertNull(activity.getPackagePromotion("p2"));
        assertNull(activity.getBundlePromotion(8));

        activity.requestPromotions();
        waitFor(() -> !SpilTestSupport.messages("PromotionsNotAvailable").isEmpty());
        assertNull(activity.getBundlePromotion(7));
    }

    @Test
    public void promotionScreenOpensOnlyAKnownPromotion() throws Exception {
        long now = System.currentTimeMillis();
        SpilUnityActivity activity = start("{\"requestPromotions\":[{\"name\":\"promotions\",\"action\":\"request\","
                + "\"data\":{\"promotions\":[" + promotion(3, now - DAY, now + DAY) + "]}}]}");
        activity.requestPromotions();
        waitFor(() -> !SpilTestSupport.messages("PromotionsAvailable").isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.showPromotionScreen(4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        List<String> errors = SpilTestSupport.messages("PromotionsError");
        assertEquals("PromotionNotFound", new JSONObject(errors.get(0)).getString("name"));

        activity.showPromotionScreen(3);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo3", intent.getStringExtra("webViewUrl"));
        assertEquals(3, new JSONObject(intent.getStringExtra("eventData")).getInt("id"));
    }
}
