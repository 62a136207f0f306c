/*
 * Holds the lists of currencies, items and bundles; the three map getters build a new HashMap
 * keyed by id on every call, so a caller doing many lookups rebuilds the map each time, as
 * PlayerDataManager does once per change.
 */
package com.ixdanix.spilsdk.models.gamedata;

import com.ixdanix.spilsdk.models.gamedata.bundles.Bundle;
import com.ixdanix.spilsdk.models.gamedata.currencies.Currency;
import com.ixdanix.spilsdk.models.gamedata.items.Item;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game data: currencies, items and bundles.
 */
public class SpilGameData {
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Bundle> bundles = new ArrayList<>();

    /**
     * Returns the list field itself, so changes to it change this game data.
     */
    public ArrayList<Currency> getCurrencies() {
        return currencies;
    }

    /**
     * If two items share an id, the later one in the list wins, since put overwrites. The map is
     * new, but the Item objects in it are shared with the list.
     */
    public HashMap<Integer, Item> getItemsMap() {
        HashMap<Integer, Item> map = new HashMap<>();
        for (Item item : items) {
            map.put(item.getId(), item);
        }
        return map;
    }

    public HashMap<Integer, Currency> getCurrenciesMap() {
        HashMap<Integer, Currency> map = new HashMap<>();
        for (Currency currency : currencies) {
            map.put(currency.getId(), currency);
        }
        return map;
    }

    public HashMap<Integer, Bundle> getBundlesMap() {
        HashMap<Integer, Bundle> map = new HashMap<>();
        for (Bundle bundle : bundles) {
            map.put(bundle.getId(), bundle);
        }
        return map;
    }
}
