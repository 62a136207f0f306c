package com.ixdanix.spilsdk.models.gamedata.currencies;

/**
 * A currency of the game data.
 */
public class Currency {
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
