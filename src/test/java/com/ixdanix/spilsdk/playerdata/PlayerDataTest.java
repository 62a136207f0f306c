package com.ixdanix.spilsdk.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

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

    public static String q(String json) {
        return json.replace('\'', '"');
    }

    private List<String> updates() {
        return backend.getReceived().stream().filter(e -> e[0].equals("updatePlayerData")).map(e -> e[1]).toList();
    }

    @Test
    public void walletInventoryBundleAndGacha() throws Exception {
        backend = BackendStandIn.startWithJson(null);
        SpilUnityActivity activity = launch(backend);
        activity.addCurrencyToWallet(1, 100, "sku", "tx1", "order", "sig");
        activity.subtractCurrencyFromWallet(1, 30, "sku", "tx2", "order", "sig");
        activity.buyBundle(300, "sku", "tx3", "order", "sig");
        activity.openGacha(200, "sku", "tx4", "order");
        waitUntil(() -> updates().size() == 4);

        assertTrue(updates().get(1).contains(q("'balance':70}]},'inventory':{'items':[]},'reason':'sku'")));
        assertEquals(4, SpilTestSupport.messages("PlayerDataUpdated").size());
        // The bundle cost 5 gems and gave a shield and two chests; the chest gave 50 coins or a sword.
        String data = activity.getWallet() + activity.getInventory();
        String rest = ",{'id':2,'balance':5}]}{'items':[{'id':101,'amount':1},{'id':200,'amount':1}";
        assertTrue(data, data.equals(q("{'currencies':[{'id':1,'balance':120}" + rest + "]}"))
                || data.equals(q("{'currencies':[{'id':1,'balance':70}" + rest + ",{'id':100,'amount':1}]}")));

        activity.resetPlayerData();
        assertEquals(q("{'currencies':[{'id':1,'balance':0},{'id':2,'balance':10}]}{'items':[]}"), activity.getWallet() + activity.getInventory());
    }

    @Test
    public void refusedChangesLeaveEverythingAsItWas() throws Exception {
        backend = BackendStandIn.startWithJson(null);
        SpilUnityActivity activity = launch(backend);
        activity.addCurrencyToWallet(9, 1, null, null, null, null);
        activity.subtractCurrencyFromWallet(2, 1000, null, null, null, null);
        activity.subtractItemFromInventory(100, 1, null, null, null, null);
        activity.buyBundle(301, null, null, null, null);
        activity.openGacha(200, null, null, null);

        assertEquals(List.of("CurrencyNotFound", "NotEnoughCurrency", "ItemAmountToLow", "NotEnoughCurrency", "GachaNotFound"),
                SpilTestSupport.messages("PlayerDataError").stream()
                .map(e -> e.replaceAll(".*\"name\":\"(\\w+)\".*", "$1")).toList());
        assertEquals(q("{'currencies':[{'id':1,'balance':0},{'id':2,'balance':10}]}{'items':[]}"),
                activity.getWallet() + activity.getInventory());
        assertTrue(SpilTestSupport.messages("PlayerDataUpdated").isEmpty());
    }

    @Test
    public void gameDataAndPlayerDataResponses() throws Exception {
        backend = BackendStandIn.startWithJson(q("{'requestGameData':[{'name':'gameData','action':'request','data':"
                + "{'currencies':[{'id':1}],'items':[{'id':500,'imageUrl':'u'}]}}],'updatePlayerData':[{'name':'playerData','action':'update',"
                + "'data':{'wallet':{'currencies':[{'id':1,'balance':42}]},'inventory':{'items':[{'id':500,'amount':0},{'id':501,'amount':3}]}}}]}"));
        SpilUnityActivity activity = launch(backend);
        waitUntil(() -> !SpilTestSupport.messages("SpilGameDataAvailable").isEmpty());
        assertTrue(activity.getSpilGameData().contains(q("'imageUrl':'u'")));

        activity.addItemToInventory(500, 2, null, null, null, null);
        waitUntil(() -> SpilTestSupport.messages("PlayerDataUpdated").size() == 2);
        String local = q("{'wallet':{'currencies':[{'id':1,'balance':42}]},'inventory':{'items':[{'id':501,'amount':3}]}}");
        assertEquals(local, "{\"wallet\":" + activity.getWallet() + ",\"inventory\":" + activity.getInventory() + "}");

        activity.updatePlayerData();
        waitUntil(() -> updates().size() == 2);
        assertTrue(updates().get(1).contains("\"data\":" + local));
    }
}
