package com.ixdanix.spilsdk.models.reward;

/**
 * One reward: an ITEM, CURRENCY or EXTERNAL thing with its amount. An external reward has a
 * string id (externalId) instead of a game data id.
 */
public class Reward {
    public int id;
    public String externalId;
    public String type;
    public int amount;
    public String imageUrl;
}
