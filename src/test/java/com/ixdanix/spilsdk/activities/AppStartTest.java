package com.ixdanix.spilsdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.google.android.gms.internal.zzckj;
import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        SpilTestSupport.reset();
    }

    @Test
    public void startsTheAppAndKeepsTheEnvironmentChoiceAcrossLaunches() throws Exception {
        try (BackendStandIn backend = BackendStandIn.startWithJson("{}")) {
            assertTrue(RuntimeEnvironment.getApplication() instanceof SpilSDKApplication);
            SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil()
                    .putString("spilServerUrl", backend.getAddress());
            assertNotNull(JobManager.instance());
            assertTrue(ImageLoader.getInstance().isInited());
            // Android creates the manifest's providers at start; Robolectric does on first use.
            RuntimeEnvironment.getApplication().getContentResolver()
                    .getType(Uri.parse("content://com.ixdanix.spilsdk.google_measurement_service"));
            assertNotNull(zzckj.getContext());

            ActivityController<SpilUnityActivity> first = Robolectric.buildActivity(SpilUnityActivity.class).setup();
            assertEquals(SpilEnvironment.PRODUCTION, SpilSdk.getInstance(first.get()).getEnvironment());
            long deadline = System.currentTimeMillis() + 10000;
            while (!backend.getReceivedNames().contains("requestGameData") && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(backend.getReceivedNames().containsAll(java.util.Arrays.asList("requestConfig", "requestGameData")));

            first.get().setStagingEnvironment();
            first.pause().stop().destroy();
            ActivityController<SpilUnityActivity> second = Robolectric.buildActivity(SpilUnityActivity.class).setup();
            assertEquals(SpilEnvironment.STAGING, SpilSdk.getInstance(second.get()).getEnvironment());
        }
    }
}
