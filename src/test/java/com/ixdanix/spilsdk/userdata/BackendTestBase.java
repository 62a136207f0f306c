package com.ixdanix.spilsdk.userdata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** The game activity launched against the backend stand-in, for the user-data and login tests. */
public abstract class BackendTestBase {
    protected BackendStandIn backend;
    protected SpilUnityActivity activity;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    protected void launch(String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        activity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The body of the n-th event of that name the backend received. */
    protected JSONObject sent(String name, int n) throws Exception {
        waitUntil(() -> backend.getReceivedNames().stream().filter(name::equals).count() >= n);
        return new JSONObject(backend.getReceived().stream().filter(e -> e[0].equals(name)).skip(n - 1).findFirst().get()[1]);
    }

    protected static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
