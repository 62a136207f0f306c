package com.ixdanix.spilsdk.models.gamedata;

/**
 * One content of a bundle or a gacha item: an amount of a CURRENCY or an ITEM, and for a gacha
 * its weight in the draw.
 */
public class Content {
    private String type;
    private int id;
    private int amount;
    private int weight;

    /**
     * Any type other than "CURRENCY" counts as an item.
     */
    public boolean isCurrency() {
        return "CURRENCY".equals(type);
    }

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Only a gacha draw reads the weight; a weight of 0 is never drawn.
     */
    public int getWeight() {
        return weight;
    }
}
