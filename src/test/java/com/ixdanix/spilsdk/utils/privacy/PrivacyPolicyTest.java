package com.ixdanix.spilsdk.utils.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.R;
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

import java.util.List;
import java.util.function.BooleanSupplier;

/** The privacy policy jobs, run from the game activity with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    private BackendStandIn backend;
    private SpilUnityActivity game;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.startWithJson(null);
        sdk().getStorageUtil().putString("spilServerUrl", backend.getAddress());
        game = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private static SpilSdk sdk() {
        return SpilSdk.getInstance(RuntimeEnvironment.getApplication());
    }

    private PrivacyPolicyActivity openStarted(int openId) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(openId, intent.getIntExtra("openId", -1));
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void checkPrivacyPolicyShowsMainScreenAndAcceptStoresTheChoice() throws Exception {
        game.checkPrivacyPolicy();
        assertTrue(sdk().isShowingPrivacyPolicy);
        PrivacyPolicyActivity screen = openStarted(0);

        screen.findViewById(R.id.privacyPolicyAcceptButtonLayout).performClick();

        assertEquals(3, sdk().getPrivValue());
        assertTrue(sdk().getStorageUtil().getBoolean("privacyPolicyStatus2", false));
        assertEquals(List.of("true"), SpilTestSupport.messages("PrivacyPolicyStatus"));
        assertTrue(screen.isFinishing());
        waitFor(() -> backend.getReceivedNames().contains("privacyChanged"));

        // Once accepted, a check tells the game and starts the ads; nothing opens
        game.checkPrivacyPolicy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(List.of("true", "true"), SpilTestSupport.messages("PrivacyPolicyStatus"));
        waitFor(() -> backend.getReceivedNames().contains("advertisementInit"));
    }

    @Test
    public void settingsUntickAdsThenSaveShowsInfoScreen() throws Exception {
        sdk().savePrivValue(3);
        game.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = openStarted(1);

        screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox).performClick();
        screen.findViewById(R.id.privacyPolicySaveSettingsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sdk().getPrivValue());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.privacyPolicyInfoOkButton).performClick();
        assertTrue(screen.isFinishing());
        waitFor(() -> backend.getReceivedNames().contains("privacyChanged"));
    }

    @Test
    public void settingsSavedUnchangedCloseAtOnce() {
        sdk().savePrivValue(1);
        game.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = openStarted(1);

        screen.findViewById(R.id.privacyPolicySaveSettingsButton).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(1, sdk().getPrivValue());
    }

    @Test
    public void privValueIsStoredAndRead() {
        assertEquals("-1", game.getPrivValue());
        game.savePrivValue(2);
        assertEquals("2", game.getPrivValue());
    }
}
