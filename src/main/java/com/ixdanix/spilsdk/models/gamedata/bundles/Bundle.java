package com.ixdanix.spilsdk.models.gamedata.bundles;

import com.ixdanix.spilsdk.models.gamedata.Content;

import java.util.ArrayList;

/**
 * A bundle of the game data: its prices, all paid at once, and the currencies and items it gives.
 */
public class Bundle {
    private int id;
    private String name;
    private String imageUrl;
    private ArrayList<BundlePrice> prices = new ArrayList<>();
    private ArrayList<Content> content = new ArrayList<>();

    public int getId() {
        return id;
    }

    /**
     * Each price is taken in full; one short balance refuses the whole purchase.
     */
    public ArrayList<BundlePrice> getPrices() {
        return prices;
    }

    /**
     * Added after all prices are paid, in list order.
     */
    public ArrayList<Content> getContent() {
        return content;
    }
}
