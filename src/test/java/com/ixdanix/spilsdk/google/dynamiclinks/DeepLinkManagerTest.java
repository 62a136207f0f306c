/*
 * Checks that deep links and lifecycle changes of the launched game reach Adjust and Unity. A VIEW
 * intent's URI ends up last in Adjust's deep link list and is sent once as DeepLinkReceived; the
 * following intent without data adds no second message. Pausing and resuming the controller
 * toggles Adjust's resumed flag.
 */
package com.ixdanix.spilsdk.google.dynamiclinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.ixdanix.spilsdk.SpilTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest extends SpilTestSupport {

    @Before
    public void setUp() throws Exception {
        // An empty response map: these tests need no backend answers.
        launch("{}");
    }

    @Test
    public void linkDeliveredToTheRunningGameReachesAdjustAndUnity() {
        Uri link = Uri.parse("mygame://open/shop?item=7");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
        controller.newIntent(new Intent());
        assertEquals(link, Adjust.getDeepLinks().get(Adjust.getDeepLinks().size() - 1));
        assertEquals(Collections.singletonList(link.toString()), messages("DeepLinkReceived"));
    }

    @Test
    public void pauseAndResumeReachAdjust() {
        assertTrue(Adjust.isResumed());
        controller.pause();
        assertFalse(Adjust.isResumed());
        controller.resume();
        assertTrue(Adjust.isResumed());
    }
}
