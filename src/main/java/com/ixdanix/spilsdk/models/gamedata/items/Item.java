package com.ixdanix.spilsdk.models.gamedata.items;

/**
 * An item of the game data.
 */
public class Item {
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
