package com.ixdanix.spilsdk.models.gamedata.bundles;

/**
 * One price of a bundle: an amount of a currency.
 */
public class BundlePrice {
    private int currencyId;
    private int value;

    public int getCurrencyId() {
        return currencyId;
    }

    /**
     * Subtracted from the currency's balance, which may not go below 0.
     */
    public int getValue() {
        return value;
    }
}
