package com.ixdanix.spilsdk.google.dynamiclinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {
    private BackendStandIn backend;
    private ActivityController<SpilUnityActivity> unity;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startWithJson("{}");
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        unity = Robolectric.buildActivity(SpilUnityActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    @Test
    public void linkDeliveredToTheRunningGameReachesAdjustAndUnity() {
        Uri link = Uri.parse("mygame://open/shop?item=7");
        unity.newIntent(new Intent(Intent.ACTION_VIEW, link));
        unity.newIntent(new Intent());
        assertEquals(link, Adjust.getDeepLinks().get(Adjust.getDeepLinks().size() - 1));
        assertEquals(Collections.singletonList(link.toString()), SpilTestSupport.messages("DeepLinkReceived"));
    }

    @Test
    public void pauseAndResumeReachAdjust() {
        assertTrue(Adjust.isResumed());
        unity.pause();
        assertFalse(Adjust.isResumed());
        unity.resume();
        assertTrue(Adjust.isResumed());
    }
}
