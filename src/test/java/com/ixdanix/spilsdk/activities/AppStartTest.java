package com.ixdanix.spilsdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evernote.android.job.JobManager;
import com.google.android.gms.internal.zzckj;
import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends SpilTestSupport {

    @Test
    public void startsTheAppAndKeepsTheEnvironmentChoiceAcrossLaunches() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SpilSDKApplication);
        assertNotNull(JobManager.instance());
        assertTrue(ImageLoader.getInstance().isInited());
        // Android creates the manifest's providers at start; Robolectric does on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://com.ixdanix.spilsdk.google_measurement_service"));
        // The provider has been created by the call above, so its context is now set.
        assertNotNull(zzckj.getContext());

        launch("{}");
        assertEquals(SpilEnvironment.PRODUCTION, SpilSdk.getInstance(activity).getEnvironment());
        // Only requestGameData is waited for, so requestConfig must already have arrived by then
        // for the next check to pass.
        waitUntil(() -> backend.getReceivedNames().contains("requestGameData"));
        assertTrue(backend.getReceivedNames().containsAll(java.util.Arrays.asList("requestConfig", "requestGameData")));

        activity.setStagingEnvironment();
        // The first activity is fully torn down before the second is built. STAGING on the second
        // one therefore shows that the choice outlived it.
        controller.pause().stop().destroy();
        ActivityController<SpilUnityActivity> second = Robolectric.buildActivity(SpilUnityActivity.class).setup();
        assertEquals(SpilEnvironment.STAGING, SpilSdk.getInstance(second.get()).getEnvironment());
    }
}
