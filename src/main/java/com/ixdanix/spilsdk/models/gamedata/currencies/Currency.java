package com.ixdanix.spilsdk.models.gamedata.currencies;

/**
 * A currency of the game data; a new wallet holds its initial value.
 */
public class Currency {
    private int id;
    private String name;
    private int initialValue;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The balance of a currency the wallet hasn't stored yet, and the balance after a reset.
     */
    public int getInitialValue() {
        return initialValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
