/*
 * Checks that levels has no value before launch, that the config response then sets levels and
 * theme through the activity, and that after reset a new SpilConfigManager still returns theme
 * dark. The English privacy policy text still comes from the asset.
 */
package com.ixdanix.spilsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game config: the asset, then the config response (its SDK part still from the asset), kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends SpilTestSupport {

    @Test
    public void assetThenResponseKeptOverRestart() throws Exception {
        assertNull(SpilConfigManager.getInstance(RuntimeEnvironment.getApplication()).getConfigValue("levels"));
        launch("{\"requestConfig\":[{\"name\":\"config\",\"action\":\"request\",\"data\":{\"levels\":5,\"theme\":\"dark\"}}]}");
        await("ConfigUpdated");
        assertEquals("5", activity.getConfigValue("levels"));
        assertEquals(q("{'levels':5,'theme':'dark'}"), activity.getConfigAll());
        // The backend is closed before reset, so values read after the restart must come from what
        // was kept, not from a fresh response.
        backend.close();

        reset();
        SpilConfigManager config = SpilConfigManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("dark", config.getConfigValue("theme"));
        assertEquals("Accept", config.spil.getDefaultEnglishPrivacyPolicy().main.accept);
    }
}
