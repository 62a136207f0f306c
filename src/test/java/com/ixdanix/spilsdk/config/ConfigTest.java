package com.ixdanix.spilsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.ixdanix.spilsdk.playerdata.PlayerDataTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game config: the asset, then the config response (its SDK part still from the asset), kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void tearDown() throws Exception {
        SpilTestSupport.reset();
    }

    @Test
    public void assetThenResponseKeptOverRestart() throws Exception {
        try (BackendStandIn backend = BackendStandIn.startWithJson(
                "{\"requestConfig\":[{\"name\":\"config\",\"action\":\"request\",\"data\":{\"levels\":5,\"theme\":\"dark\"}}]}")) {
            assertNull(SpilConfigManager.getInstance(RuntimeEnvironment.getApplication()).getConfigValue("levels"));
            SpilUnityActivity activity = PlayerDataTest.launch(backend);
            PlayerDataTest.waitUntil(() -> !SpilTestSupport.messages("ConfigUpdated").isEmpty());
            assertEquals("5", activity.getConfigValue("levels"));
            assertEquals(PlayerDataTest.q("{'levels':5,'theme':'dark'}"), activity.getConfigAll());
        }
        SpilTestSupport.reset();
        SpilConfigManager config = SpilConfigManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("dark", config.getConfigValue("theme"));
        assertEquals("Accept", config.spil.getDefaultEnglishPrivacyPolicy().main.accept);
    }
}
