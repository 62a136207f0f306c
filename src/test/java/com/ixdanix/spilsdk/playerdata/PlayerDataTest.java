package com.ixdanix.spilsdk.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Game data and the wallet and inventory through the bridge, against the asset defaultGameData.json
 * (coins 1 from 0, gems 2 from 10, items 100, 101, gacha 200, bundles 300 for 5 gems, 301 for 1000 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {
    private BackendStandIn backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    /** Starts the backend with the given responses and launches the game activity against it. */
    public static SpilUnityActivity launch(BackendStandIn backend) {
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        return Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }


    private List<String> received(String name) {
        return backend.getReceived().stream().filter(e -> e[0].equals(name)).map(e -> e[1]).toList();
    }

    @Test
    public void walletInventoryBundleAndGacha() throws Exception {
        backend = BackendStandIn.startWithJson(null);
        SpilUnityActivity activity = launch(backend);
        activity.addCurrencyToWallet(1, 100, "sku", "tx1", "order", "sig");
        activity.subtractCurrencyFromWallet(1, 30, "sku", "tx2", "order", "sig");
        activity.buyBundle(300, "sku", "tx3", "order", "sig");
        activity.openGacha(200, "sku", "tx4", "order");
        waitUntil(() -> received("updatePlayerData").size() == 4);

        JSONObject second = new JSONObject(received("updatePlayerData").get(1));
        assertEquals("{\"currencies\":[{\"id\":1,\"balance\":70}]}", second.getJSONObject("data").getString("wallet"));
        assertEquals("sku", second.getJSONObject("data").getString("reason"));
        assertEquals(4, SpilTestSupport.messages("PlayerDataUpdated").size());
        JSONObject wallet = new JSONObject(activity.getWallet());
        int coins = wallet.getJSONArray("currencies").getJSONObject(0).getInt("balance");
        assertEquals(5, wallet.getJSONArray("currencies").getJSONObject(1).getInt("balance"));
        String inventory = activity.getInventory();
        assertTrue(inventory, inventory.startsWith("{\"items\":[{\"id\":101,\"amount\":1},{\"id\":200,\"amount\":1}"));
        // The gacha gave 50 coins or a sword.
        assertTrue(inventory, coins == 120 || coins == 70 && inventory.contains("{\"id\":100,\"amount\":1}"));

        activity.resetPlayerData();
        assertEquals("{\"currencies\":[{\"id\":1,\"balance\":0},{\"id\":2,\"balance\":10}]}", activity.getWallet());
        assertEquals("{\"items\":[]}", activity.getInventory());
    }

    @Test
    public void refusedChangesLeaveEverythingAsItWas() throws Exception {
        backend = BackendStandIn.startWithJson(null);
        SpilUnityActivity activity = launch(backend);
        activity.addCurrencyToWallet(9, 1, null, null, null, null);
        activity.subtractCurrencyFromWallet(2, 1000, null, null, null, null);
        activity.subtractItemFromInventory(100, 1, null, null, null, null);
        activity.buyBundle(301, null, null, null, null);
        activity.buyBundle(999, null, null, null, null);
        activity.openGacha(200, null, null, null);
        activity.addItemToInventory(100, 1, null, null, null, null);
        activity.openGacha(100, null, null, null);

        List<String> errors = SpilTestSupport.messages("PlayerDataError");
        assertEquals(List.of("CurrencyNotFound", "NotEnoughCurrency", "ItemAmountToLow", "NotEnoughCurrency",
                "BundleNotFound", "GachaNotFound", "GachaOperation"),
                errors.stream().map(e -> e.replaceAll(".*\"name\":\"(\\w+)\".*", "$1")).toList());
        assertEquals("{\"currencies\":[{\"id\":1,\"balance\":0},{\"id\":2,\"balance\":10}]}", activity.getWallet());
        assertEquals("{\"items\":[{\"id\":100,\"amount\":1}]}", activity.getInventory());
        assertEquals(List.of("[{\"id\":100,\"amount\":1}]"), SpilTestSupport.messages("PlayerDataUpdated").stream()
                .map(m -> m.replaceAll(".*\"items\":(\\[.*?\\]).*", "$1")).toList());
    }

    @Test
    public void gameDataAndPlayerDataResponses() throws Exception {
        backend = BackendStandIn.startWithJson("{\"requestGameData\":[{\"name\":\"gameData\",\"action\":\"request\",\"data\":"
                + "{\"currencies\":[{\"id\":1,\"initialValue\":0}],\"items\":[{\"id\":500,\"name\":\"Bow\",\"imageUrl\":\"u\"}]}}],"
                + "\"updatePlayerData\":[{\"name\":\"playerData\",\"action\":\"update\",\"data\":"
                + "{\"wallet\":{\"currencies\":[{\"id\":1,\"balance\":42}]},\"inventory\":{\"items\":[{\"id\":500,\"amount\":0},{\"id\":501,\"amount\":3}]}}}]}");
        SpilUnityActivity activity = launch(backend);
        waitUntil(() -> !SpilTestSupport.messages("SpilGameDataAvailable").isEmpty());
        assertTrue(activity.getSpilGameData().contains("\"imageUrl\":\"u\""));

        activity.addItemToInventory(500, 2, null, null, null, null);
        waitUntil(() -> SpilTestSupport.messages("PlayerDataUpdated").size() == 2);
        assertEquals("{\"currencies\":[{\"id\":1,\"balance\":42}]}", activity.getWallet());
        assertEquals("{\"items\":[{\"id\":501,\"amount\":3}]}", activity.getInventory());

        activity.updatePlayerData();
        waitUntil(() -> received("updatePlayerData").size() == 2);
        assertTrue(received("updatePlayerData").get(1).contains(
                "\"data\":{\"wallet\":{\"currencies\":[{\"id\":1,\"balance\":42}]},\"inventory\":{\"items\":[{\"id\":501,\"amount\":3}]}}"));
    }
}
