package com.ixdanix.spilsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps static state between the tests of a run while it makes a new application for
 * each test: each test class calls reset() in its @After, so that the next test starts from a fresh
 * SDK bound to its own application. Test classes that extend this one launch the game activity
 * against the backend stand-in, which is closed (and the SDK reset) after each test.
 */
public abstract class SpilTestSupport {
    /**
     * Each class listed keeps its instance in a static non-final field of its own type, which
     * reset() nulls. A singleton missing from this list keeps the previous test's application.
     */
    private static final String[] SINGLETONS = {
            "com.ixdanix.spilsdk.SpilSdk",
            "com.ixdanix.spilsdk.events.EventManager",
            "com.ixdanix.spilsdk.config.spil.SpilConfigManager",
            "com.ixdanix.spilsdk.gamedata.SpilGameDataManager",
            "com.ixdanix.spilsdk.playerdata.PlayerDataManager",
            "com.ixdanix.spilsdk.userdata.UserDataManager",
            "com.ixdanix.spilsdk.login.LoginManager",
            "com.ixdanix.spilsdk.packages.PackagesManager",
            "com.ixdanix.spilsdk.tiered.TieredEventsManager",
            "com.ixdanix.spilsdk.web.WebManager",
            "com.ixdanix.spilsdk.web.WebViewActivity",
            "com.ixdanix.spilsdk.rewards.RewardManager",
            "com.ixdanix.spilsdk.live.LiveEventManager",
            "com.ixdanix.spilsdk.utils.images.ImageLoaderUtil",
            "com.nostra13.universalimageloader.core.ImageLoader",
            "com.ixdanix.spilsdk.ads.AdvertisementManager",
            "com.ixdanix.spilsdk.ads.admob.AdMobManager",
            "com.ixdanix.spilsdk.ads.spil.SpilMoreAppsManager",
            "com.ixdanix.spilsdk.ads.chartboost.ChartBoostManager",
            "com.ixdanix.spilsdk.google.playgames.PlayGameServicesManager",
            "com.evernote.android.job.JobManager",
            "android.support.v4.content.LocalBroadcastManager",
    };

    protected BackendStandIn backend;
    protected ActivityController<SpilUnityActivity> controller;
    protected SpilUnityActivity activity;

    /** Drops every singleton and the messages Unity heard. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Final fields and fields of other types are left alone, so only the self-typed
                // instance fields are cleared.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    // This lets private fields be written.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Clearing the recorded messages makes messages() see only the current test's.
        UnityPlayer.clearMessages();
    }

    /** The payloads Unity heard for one method, in order. */
    public static List<String> messages(String method) {
        List<String> payloads = new ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            // Each message holds the object, the method and the payload, in UnitySendMessage's
            // order.
            if (message[1].equals(method)) {
                payloads.add(message[2]);
            }
        }
        return payloads;
    }

    @After
    public void tearDown() throws Exception {
        // launch() must have run, or backend is null here and reset() is skipped.
        backend.close();
        reset();
    }

    /** Starts the backend stand-in with these responses, stores its address and launches the game activity. */
    protected void launch(String responses) throws Exception {
        backend = BackendStandIn.startWithJson(responses);
        sdk().getStorageUtil().putString("spilServerUrl", backend.getAddress());
        controller = Robolectric.buildActivity(SpilUnityActivity.class).setup();
        activity = controller.get();
    }

    protected static SpilSdk sdk() {
        return SpilSdk.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sleeps, then runs the main looper, until the condition holds; fails after ten seconds. The
     * looper runs after each sleep, so what the condition saw arrive has also had its main-thread part.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so one that already holds returns at once
        // without running the looper.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The payloads Unity heard for one method, once it heard one. */
    protected static List<String> await(String method) throws InterruptedException {
        waitUntil(() -> !messages(method).isEmpty());
        return messages(method);
    }

    /** The bodies of the events of that name the backend received, in order. */
    protected List<String> bodies(String name) {
        // e[0] is the event name and e[1] its body.
        return backend.getReceived().stream().filter(e -> e[0].equals(name)).map(e -> e[1]).toList();
    }

    /** The body of the n-th event of that name the backend received, once it came. */
    protected JSONObject sent(String name, int n) throws Exception {
        // n counts from 1.
        waitUntil(() -> bodies(name).size() >= n);
        return new JSONObject(bodies(name).get(n - 1));
    }

    /** The next started activity, checked to be of that class. */
    protected static Intent started(Class<?> type) {
        // getNextStartedActivity consumes the intent, so each call checks the next one; with none
        // started, it returns null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks a button of the latest dialog; returns the dialog's message. */
    protected static String click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        // The message is read after the click has run; String.valueOf turns a null message into
        // "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The JSON written with ' for ". */
    protected static String q(String json) {
        // Every ' becomes ", so JSON written this way cannot hold a ' inside its strings.
        return json.replace('\'', '"');
    }
}
