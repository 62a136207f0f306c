package com.ixdanix.spilsdk.models.gamedata.items;

import com.ixdanix.spilsdk.models.gamedata.Content;

import java.util.ArrayList;

/**
 * An item of the game data. A gacha item lists the contents one of which it gives when opened.
 */
public class Item {
    private int id;
    private String name;
    private String imageUrl;
    private ArrayList<Content> content = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Empty for an item that isn't a gacha; opening such an item fails as GachaOperation.
     */
    public ArrayList<Content> getContent() {
        return content;
    }
}
