/*
 * A singleton that keeps the wallet and inventory in storage as {"id": value} objects, e.g. {"1":
 * 100}, and reports them in the list form. Each operation builds a fresh Update, which loads both
 * stored objects and the game data when created and collects changes in maps. commit then either
 * saves and reports the changes or reports the first error. The getters use an Update too but
 * never save. replacePlayerData, and through it server responses, saves without sending an event.
 */
package com.ixdanix.spilsdk.playerdata;

import android.content.Context;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.models.gamedata.Content;
import com.ixdanix.spilsdk.models.gamedata.SpilGameData;
import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.bundles.BundlePrice;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps the player's wallet (every currency's balance, from its initial value on) and inventory
 * (items with amounts) in storage. A change is made whole or not at all: made, it is sent as
 * updatePlayerData with the changed entries and the reason fields and the game hears
 * PlayerDataUpdated; refused, the game hears PlayerDataError.
 * As JSON: wallet {"currencies": [{"id", "balance"}]}, inventory {"items": [{"id", "amount"}]}.
 */
public class PlayerDataManager {
    /**
     * updateWallet and updateInventory compare only with ADD, so SUBTRACT, null or any other
     * action subtracts.
     */
    public static final String ADD = "add";
    public static final String SUBTRACT = "subtract";
    /**
     * Stored forms are {"currencyId": balance} and {"itemId": amount} with string keys, which
     * getInventory and reset parse back to ints.
     */
    private static final String WALLET_KEY = "spilWallet";
    private static final String INVENTORY_KEY = "spilInventory";

    private static PlayerDataManager mInstance;
    private final Context context;
    /**
     * One generator is shared by every gacha draw.
     */
    private final Random random = new Random();

    private PlayerDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PlayerDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PlayerDataManager(context);
        }
        return mInstance;
    }

    /** A playerData response: the server's values replace the local ones it names. */
    public void processResponseEvent(ResponseEvent responseEvent) {
        // Only the action "update", in any case, is applied; other responses are logged and
        // dropped.
        if (!"update".equalsIgnoreCase(responseEvent.getAction())) {
            LoggingUtil.w("Ignoring player data response: " + responseEvent);
            return;
        }
        JSONObject data = responseEvent.getData();
        // Not whole, so only the entries the server names are replaced, and nothing is sent back.
        // The game then hears the server's wallet and inventory as received, under the reason
        // "Server Update".
        replacePlayerData(data.optJSONObject("wallet"), data.optJSONObject("inventory"), false);
        SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataUpdated(
                json("reason", "Server Update", "wallet", data.opt("wallet"), "inventory", data.opt("inventory")).toString());
    }

    /**
     * A change of 0 for every currency in the game data fills the map with the stored balance, or
     * the initial value for a currency never stored. Every game data currency is listed in game
     * data order, e.g. currency 1 with initial value 100 and nothing stored gives
     * {"currencies":[{"id":1,"balance":100}]}.
     */
    public String getWallet() {
        Update update = new Update();
        for (Currency currency : update.gameData.getCurrencies()) {
            update.change(true, currency.getId(), 0, null);
        }
        return entries("currencies", "balance", update.currencies).toString();
    }

    /**
     * Lists the stored items as they are, unchecked against the game data; items at 0 are never
     * listed, since save removes them.
     */
    public String getInventory() {
        Update update = new Update();
        for (Iterator<String> ids = update.inventory.keys(); ids.hasNext(); ) {
            String id = ids.next();
            update.items.put(Integer.parseInt(id), update.inventory.optInt(id));
        }
        return entries("items", "amount", update.items).toString();
    }

    public void updateWallet(int currencyId, int amount, String action, String reason, String reasonDetails, String location, String transactionId) {
        Update update = new Update();
        // The amount is negated unless the action is ADD: balance 50 with SUBTRACT 80 would give
        // -30, so NotEnoughCurrency is reported and nothing is saved.
        update.change(true, currencyId, ADD.equals(action) ? amount : -amount, ErrorCodes.NotEnoughCurrency);
        update.commit(reason, reasonDetails, location, transactionId);
    }

    public void updateInventory(int itemId, int amount, String action, String reason, String reasonDetails, String location, String transactionId) {
        Update update = new Update();
        update.change(false, itemId, ADD.equals(action) ? amount : -amount, ErrorCodes.ItemAmountToLow);
        update.commit(reason, reasonDetails, location, transactionId);
    }

    /** Pays every price of the bundle from the wallet, then adds every content. */
    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId) {
        Update update = new Update();
        // An unknown bundle sets the error, so commit reports BundleNotFound and changes nothing.
        Bundle bundle = update.gameData.getBundlesMap().get(bundleId);
        if (bundle == null) {
            update.error = ErrorCodes.BundleNotFound;
        } else {
            // Prices come first and add up in the same map as the contents. With balance 5, a
            // price of 10 fails even if the bundle gives 5 of that currency; with balance 10 it
            // goes 0, then 5.
            for (BundlePrice price : bundle.getPrices()) {
                update.change(true, price.getCurrencyId(), -price.getValue(), ErrorCodes.NotEnoughCurrency);
            }
            for (Content content : bundle.getContent()) {
                // BundleOperation is reported only if a content amount is negative and would push
                // a value below 0; an unknown content id reports CurrencyNotFound or ItemNotFound.
                update.change(content.isCurrency(), content.getId(), content.getAmount(), ErrorCodes.BundleOperation);
            }
        }
        update.commit(reason, reasonDetails, location, transactionId);
    }

    /** Takes one of the gacha item from the inventory and adds one of its contents, drawn by weight. */
    public void openGacha(int gachaId, String reason, String reasonDetails, String location) {
        Update update = new Update();
        Item gacha = update.gameData.getItemsMap().get(gachaId);
        Content prize = gacha == null ? null : draw(gacha.getContent());
        // A known gacha whose contents have no positive total weight reports GachaOperation.
        if (gacha != null && prize == null) {
            update.error = ErrorCodes.GachaOperation;
        }
        // Runs even for an unknown gacha: an id missing from the game data ends as ItemNotFound
        // here, while GachaNotFound is reported when the player holds none of it.
        update.change(false, gachaId, -1, ErrorCodes.GachaNotFound);
        if (prize != null) {
            // Added after the gacha is taken, in the same Update, so both changes are saved
            // together or not at all.
            update.change(prize.isCurrency(), prize.getId(), prize.getAmount(), ErrorCodes.GachaOperation);
        }
        update.commit(reason, reasonDetails, location, null);
    }

    /**
     * Weighted pick: with weights 1 and 3 the total is 4 and pick is 0 to 3; 0 falls below zero on
     * the first content, 1 to 3 only on the second, so they win 1 in 4 and 3 in 4. A content with
     * weight 0 is never picked.
     */
    private Content draw(List<Content> contents) {
        int total = 0;
        for (Content content : contents) {
            total += content.getWeight();
        }
        if (total <= 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (Content content : contents) {
            pick -= content.getWeight();
            if (pick < 0) {
                return content;
            }
        }
        return null;
    }

    public void resetWallet() {
        reset(true, false);
    }

    public void resetInventory() {
        reset(false, true);
    }

    /** Back to the starting state: every currency at its initial value, no items. */
    public void resetPlayerData() {
        reset(true, true);
    }

    /**
     * Committed with the reason "Reset", so the reset is sent and reported like any other change.
     */
    private void reset(boolean wallet, boolean inventory) {
        Update update = new Update();
        update.reset(wallet, inventory);
        update.commit("Reset", null, null, null);
    }

    /**
     * Gives each currency and item that the wallet and inventory JSON (as getWallet and
     * getInventory return it) name their value; null leaves that part alone. Nothing is sent.
     * Whole, a part that is given replaces the stored one: what it doesn't name is reset.
     */
    public void replacePlayerData(JSONObject wallet, JSONObject inventory, boolean whole) {
        Update update = new Update();
        // Whole resets only the parts given, before read writes their values. Stored items
        // {"1":3,"2":4} with inventory [{"id":2,"amount":1}] leave item 1 at 0, which save
        // removes, and item 2 at 1.
        if (whole) {
            update.reset(wallet != null, inventory != null);
        }
        // Values go in unchecked, with no game data lookup and no check for negatives.
        update.read(wallet, "currencies", "balance", update.currencies);
        update.read(inventory, "items", "amount", update.items);
        // save without commit, so no event and no callback.
        update.save();
    }

    /** Sends the whole wallet and inventory. */
    public void updatePlayerData() {
        try {
            // The JSONException can only come from parsing the two strings the getters just built.
            send(json("wallet", new JSONObject(getWallet()), "inventory", new JSONObject(getInventory())));
        } catch (JSONException e) {
            LoggingUtil.e("Could not send the player data: " + e.getMessage());
        }
    }

    private void send(JSONObject data) {
        Event event = new Event(context);
        event.setName("updatePlayerData");
        event.setCustomData(data);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /** A JSON object of the given keys and values; null values are left out. */
    private static JSONObject json(Object... keysAndValues) {
        // Arguments come as key and value pairs, each key a String; an odd count leaves the last
        // key without a value and fails.
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // JSONObject.put with a null value removes the key, which is how nulls are left
                // out.
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            LoggingUtil.e("Could not build player data JSON: " + e.getMessage());
        }
        return object;
    }

    /**
     * Keeps the map's order, so {1: 100} becomes {"currencies":[{"id":1,"balance":100}]}.
     */
    private static JSONObject entries(String listKey, String valueKey, Map<Integer, Integer> values) {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> entry : values.entrySet()) {
            list.put(json("id", entry.getKey(), valueKey, entry.getValue()));
        }
        return json(listKey, list);
    }

    /** Changes to the stored wallet and inventory ({"id": value}), kept together or not at all. */
    private class Update {
        final SpilGameData gameData = SpilGameDataManager.getInstance(context).getGameData();
        final JSONObject wallet = load(WALLET_KEY);
        final JSONObject inventory = load(INVENTORY_KEY);
        /**
         * Linked maps keep the order of changes, so the sent lists follow the order the operation
         * made them in.
         */
        final LinkedHashMap<Integer, Integer> currencies = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        /**
         * Null until the first failure; only the first failure is kept.
         */
        ErrorCodes error;

        /** Adds delta to a balance or an amount; tooLow is the error when it would fall below 0. */
        void change(boolean currency, int id, int delta, ErrorCodes tooLow) {
            // Once an error is set, later changes do nothing, so commit reports the first failure.
            if (error != null) {
                return;
            }
            Currency known = gameData.getCurrenciesMap().get(id);
            // A currency must be in the game data's currencies, and an item in its items.
            if (currency ? known == null : !gameData.getItemsMap().containsKey(id)) {
                error = currency ? ErrorCodes.CurrencyNotFound : ErrorCodes.ItemNotFound;
                return;
            }
            Map<Integer, Integer> changed = currency ? currencies : items;
            // The starting value is the one already changed in this Update, then the stored one,
            // then for a currency its initial value and for an item 0. With wallet {} and initial
            // value 100, a change of +20 gives 120.
            int value = changed.containsKey(id) ? changed.get(id)
                    : currency ? wallet.optInt(String.valueOf(id), known.getInitialValue()) : inventory.optInt(String.valueOf(id));
            if (value + delta < 0) {
                error = tooLow;
                return;
            }
            changed.put(id, value + delta);
        }

        /** Every currency back at its initial value, no items. */
        void reset(boolean wallet, boolean inventory) {
            // The flag is part of the loop condition, so false skips the loop entirely; each
            // currency gets its initial value.
            for (int i = 0; wallet && i < gameData.getCurrencies().size(); i++) {
                Currency currency = gameData.getCurrencies().get(i);
                currencies.put(currency.getId(), currency.getInitialValue());
            }
            // Only items present in the stored inventory are set to 0, which save then removes.
            for (Iterator<String> ids = this.inventory.keys(); inventory && ids.hasNext(); ) {
                items.put(Integer.parseInt(ids.next()), 0);
            }
        }

        void read(JSONObject json, String listKey, String valueKey, Map<Integer, Integer> into) {
            // A null object or a missing list reads nothing; entries that aren't objects are
            // skipped, and an entry without an id is written under id 0.
            JSONArray list = json == null ? null : json.optJSONArray(listKey);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null) {
                    into.put(entry.optInt("id"), entry.optInt(valueKey));
                }
            }
        }

        void save() {
            try {
                for (Map.Entry<Integer, Integer> entry : currencies.entrySet()) {
                    // Every changed currency is written, zero balances included.
                    wallet.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
                    // An amount of 0 puts null, which removes the key, so emptied items vanish
                    // from the stored inventory.
                    inventory.put(String.valueOf(entry.getKey()), entry.getValue() > 0 ? entry.getValue() : null);
                }
            } catch (JSONException e) {
                LoggingUtil.e("Could not change the player data: " + e.getMessage());
            }
            // Both objects are written back whole on every save, even when only one part changed.
            SpilSdk.getInstance(context).getStorageUtil().putString(WALLET_KEY, wallet.toString());
            SpilSdk.getInstance(context).getStorageUtil().putString(INVENTORY_KEY, inventory.toString());
        }

        void commit(String reason, String reasonDetails, String location, String transactionId) {
            // Nothing is saved or sent; the game gets only the error JSON.
            if (error != null) {
                LoggingUtil.d("Player data not changed: " + error.message);
                SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataError(error.toJson());
                return;
            }
            save();
            // The data lists only the entries changed in this Update plus the reason fields;
            // reason fields that are null are left out.
            JSONObject data = json("wallet", entries("currencies", "balance", currencies),
                    "inventory", entries("items", "amount", items), "reason", reason,
                    "reasonDetails", reasonDetails, "location", location, "transactionId", transactionId);
            send(data);
            // The game receives the same JSON that was sent.
            SpilSdk.getInstance(context).getPlayerDataCallbacks().playerDataUpdated(data.toString());
        }

        /**
         * A missing key reads "{}", and a string that can't be parsed also gives an empty object,
         * so both behave like a new wallet and inventory until the next save overwrites them.
         */
        private JSONObject load(String key) {
            try {
                return new JSONObject(SpilSdk.getInstance(context).getStorageUtil().getString(key, "{}"));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }
}
