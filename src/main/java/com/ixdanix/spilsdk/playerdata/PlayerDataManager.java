package com.ixdanix.spilsdk.playerdata;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Keeps the player's wallet and inventory.
 */
public class PlayerDataManager {
    private static PlayerDataManager mInstance;
    private final Context context;

    private PlayerDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PlayerDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PlayerDataManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }
    public static final String ADD = "add";
    public static final String SUBTRACT = "subtract";

    public String getWallet() {
        return null;
    }


    public String getInventory() {
        return null;
    }


    public void updateWallet(int currencyId, int amount, String action, String reason, String reasonDetails, String location, String transactionId) {
    }


    public void updateInventory(int itemId, int amount, String action, String reason, String reasonDetails, String location, String transactionId) {
    }


    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId) {
    }


    public void openGacha(int gachaId, String reason, String reasonDetails, String location) {
    }


    public void resetWallet() {
    }


    public void resetInventory() {
    }


    public void resetPlayerData() {
    }


    /** Replaces the wallet and inventory (null leaves that part alone); issue 4 implements it. */
    public void replacePlayerData(org.json.JSONObject wallet, org.json.JSONObject inventory) {
    }


    public void updatePlayerData() {
    }

}
