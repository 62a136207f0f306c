/*
 * Changes the wallet and inventory through the game activity and checks both the local state and
 * the updatePlayerData bodies sent to the backend. Each accepted change sends one body and one
 * PlayerDataUpdated message. Each refused change sends a PlayerDataError with a name and changes
 * nothing. The last test applies server gameData and playerData responses and then sends the local
 * state back.
 */
package com.ixdanix.spilsdk.playerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdanix.spilsdk.SpilTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Game data and the wallet and inventory through the bridge, against the asset defaultGameData.json
 * (coins 1 from 0, gems 2 from 10, items 100, 101, gacha 200, bundles 300 for 5 gems, 301 for 1000 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest extends SpilTestSupport {

    @Test
    public void walletInventoryBundleAndGacha() throws Exception {
        launch(null);
        // Coins go from 0 to 100 and then down by 30 to 70, the balance seen in the second body.
        activity.addCurrencyToWallet(1, 100, "sku", "tx1", "order", "sig");
        activity.subtractCurrencyFromWallet(1, 30, "sku", "tx2", "order", "sig");
        activity.buyBundle(300, "sku", "tx3", "order", "sig");
        activity.openGacha(200, "sku", "tx4", "order");
        waitUntil(() -> bodies("updatePlayerData").size() == 4);

        assertTrue(bodies("updatePlayerData").get(1).contains(q("'balance':70}]},'inventory':{'items':[]},'reason':'sku'")));
        assertEquals(4, messages("PlayerDataUpdated").size());
        // The bundle cost 5 gems and gave a shield and two chests; the chest gave 50 coins or a sword.
        String data = activity.getWallet() + activity.getInventory();
        String rest = ",{'id':2,'balance':5}]}{'items':[{'id':101,'amount':1},{'id':200,'amount':1}";
        // Gems go from 10 to 5 after the bundle. Because the chest result varies, two outcomes
        // pass: 70 + 50 = 120 coins, or 70 coins with item 100 added.
        assertTrue(data, data.equals(q("{'currencies':[{'id':1,'balance':120}" + rest + "]}"))
                || data.equals(q("{'currencies':[{'id':1,'balance':70}" + rest + ",{'id':100,'amount':1}]}")));

        // Reset returns to the asset defaults of 0 coins, 10 gems and no items, and sends a fifth
        // body.
        activity.resetPlayerData();
        assertEquals(q("{'currencies':[{'id':1,'balance':0},{'id':2,'balance':10}]}{'items':[]}"), activity.getWallet() + activity.getInventory());
        waitUntil(() -> bodies("updatePlayerData").size() == 5);
    }

    @Test
    public void refusedChangesLeaveEverythingAsItWas() throws Exception {
        launch(null);
        // Each call is refused: currency 9 does not exist, 1000 gems exceeds 10, item 100 is not
        // held, bundle 301 costs 1000 coins against 0, and gacha 200 is not in the inventory.
        activity.addCurrencyToWallet(9, 1, null, null, null, null);
        activity.subtractCurrencyFromWallet(2, 1000, null, null, null, null);
        activity.subtractItemFromInventory(100, 1, null, null, null, null);
        activity.buyBundle(301, null, null, null, null);
        activity.openGacha(200, null, null, null);

        assertEquals(List.of("CurrencyNotFound", "NotEnoughCurrency", "ItemAmountToLow", "NotEnoughCurrency", "GachaNotFound"),
                messages("PlayerDataError").stream()
                .map(e -> e.replaceAll(".*\"name\":\"(\\w+)\".*", "$1")).toList());
        assertEquals(q("{'currencies':[{'id':1,'balance':0},{'id':2,'balance':10}]}{'items':[]}"),
                activity.getWallet() + activity.getInventory());
        assertTrue(messages("PlayerDataUpdated").isEmpty());
    }

    @Test
    public void gameDataAndPlayerDataResponses() throws Exception {
        // The gameData answer gives item 500 an imageUrl. The playerData answer sets coins to 42
        // and lists item 500 with amount 0 and item 501 with amount 3.
        launch(q("{'requestGameData':[{'name':'gameData','action':'request','data':"
                + "{'currencies':[{'id':1}],'items':[{'id':500,'imageUrl':'u'}]}}],'updatePlayerData':[{'name':'playerData','action':'update',"
                + "'data':{'wallet':{'currencies':[{'id':1,'balance':42}]},'inventory':{'items':[{'id':500,'amount':0},{'id':501,'amount':3}]}}}]}"));
        await("SpilGameDataAvailable");
        assertTrue(activity.getSpilGameData().contains(q("'imageUrl':'u'")));

        activity.addItemToInventory(500, 2, null, null, null, null);
        waitUntil(() -> messages("PlayerDataUpdated").size() == 2);
        // The local state asserted here is the server's wallet with only item 501 in the
        // inventory.
        String local = q("{'wallet':{'currencies':[{'id':1,'balance':42}]},'inventory':{'items':[{'id':501,'amount':3}]}}");
        assertEquals(local, "{\"wallet\":" + activity.getWallet() + ",\"inventory\":" + activity.getInventory() + "}");

        // updatePlayerData sends exactly that local state as the data of the second body.
        activity.updatePlayerData();
        waitUntil(() -> bodies("updatePlayerData").size() == 2);
        assertTrue(bodies("updatePlayerData").get(1).contains("\"data\":" + local));
    }
}
