package com.ixdanix.spilsdk;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static state between the tests of a run while it makes a new application for
 * each test: each test class calls reset() in its @After, so that the next test starts from a fresh
 * SDK bound to its own application.
 */
public final class SpilTestSupport {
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

    private SpilTestSupport() {
    }

    /** Drops every singleton and the messages Unity heard. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UnityPlayer.clearMessages();
    }

    /** The payloads Unity heard for one method, in order. */
    public static java.util.List<String> messages(String method) {
        java.util.List<String> payloads = new java.util.ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            if (message[1].equals(method)) {
                payloads.add(message[2]);
            }
        }
        return payloads;
    }
}
