/*
 * Checks the privacy policy screens started from the game activity, where the openId extra picks
 * the screen: 0 for the main screen and 1 for settings. Accepting, saving changed settings, or
 * confirming the info screen stores the privacy value and leads to privacyChanged at the backend.
 * Once the policy is accepted, a later check opens nothing, reports true again and leads to
 * advertisementInit.
 */
package com.ixdanix.spilsdk.utils.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdanix.spilsdk.R;
import com.ixdanix.spilsdk.SpilTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The privacy policy jobs, run from the game activity with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest extends SpilTestSupport {

    @Before
    public void setUp() throws Exception {
        launch(null);
    }

    /**
     * Asserts the openId of the started intent, with -1 when it is absent, then builds the screen
     * from that same intent as Android would.
     */
    private PrivacyPolicyActivity openStarted(int openId) {
        Intent intent = started(PrivacyPolicyActivity.class);
        assertEquals(openId, intent.getIntExtra("openId", -1));
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    @Test
    public void checkPrivacyPolicyShowsMainScreenAndAcceptStoresTheChoice() throws Exception {
        activity.checkPrivacyPolicy();
        // The flag is set while the policy screen is open.
        assertTrue(sdk().isShowingPrivacyPolicy);
        PrivacyPolicyActivity screen = openStarted(0);

        screen.findViewById(R.id.privacyPolicyAcceptButtonLayout).performClick();

        // Accepting from the main screen stores the value 3 and also sets the privacyPolicyStatus2
        // flag.
        assertEquals(3, sdk().getPrivValue());
        assertTrue(sdk().getStorageUtil().getBoolean("privacyPolicyStatus2", false));
        assertEquals(List.of("true"), messages("PrivacyPolicyStatus"));
        assertTrue(screen.isFinishing());
        waitUntil(() -> backend.getReceivedNames().contains("privacyChanged"));

        // Once accepted, a check tells the game and starts the ads; nothing opens
        activity.checkPrivacyPolicy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of("true", "true"), messages("PrivacyPolicyStatus"));
        waitUntil(() -> backend.getReceivedNames().contains("advertisementInit"));
    }

    @Test
    public void settingsUntickAdsThenSaveShowsInfoScreen() throws Exception {
        // Starting from 3, unticking personalized ads and saving yields 1; because the value
        // changed, an info screen follows instead of the screen closing.
        sdk().savePrivValue(3);
        activity.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = openStarted(1);

        screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox).performClick();
        screen.findViewById(R.id.privacyPolicySaveSettingsButton).performClick();
        idle();

        assertEquals(1, sdk().getPrivValue());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.privacyPolicyInfoOkButton).performClick();
        assertTrue(screen.isFinishing());
        waitUntil(() -> backend.getReceivedNames().contains("privacyChanged"));
    }

    @Test
    public void settingsSavedUnchangedCloseAtOnce() {
        // Starting at 1 and saving with no change closes the screen at once and keeps the value 1.
        sdk().savePrivValue(1);
        activity.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = openStarted(1);

        screen.findViewById(R.id.privacyPolicySaveSettingsButton).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(1, sdk().getPrivValue());
    }

    @Test
    public void privValueIsStoredAndRead() {
        // The value is read as a string, and it is -1 while nothing has been stored.
        assertEquals("-1", activity.getPrivValue());
        activity.savePrivValue(2);
        assertEquals("2", activity.getPrivValue());
    }
}
