package com.ixdanix.spilsdk.web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The game started against the backend stand-in, and the pages it opens. */
public abstract class PageTestSupport {
    protected BackendStandIn backend;
    protected SpilUnityActivity game;

    protected void start(String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        game = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.close();
        }
        SpilTestSupport.reset();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Intent waitForPage() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    protected static WebView webView() {
        for (int i = 0; i < WebViewActivity.relativeLayout.getChildCount(); i++) {
            if (WebViewActivity.relativeLayout.getChildAt(i) instanceof WebView) {
                return (WebView) WebViewActivity.relativeLayout.getChildAt(i);
            }
        }
        return null;
    }

    /** The custom data of the events named so that the backend received. */
    protected JSONObject sent(String name, int index) throws Exception {
        int seen = 0;
        for (String[] event : backend.getReceived()) {
            if (event[0].equals(name) && seen++ == index) {
                return new JSONObject(event[1]).optJSONObject("data");
            }
        }
        return null;
    }
}
