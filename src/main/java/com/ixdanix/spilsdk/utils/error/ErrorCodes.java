/*
 * Lists the errors the SDK reports to the game, each holding a numeric id, a name and a message
 * that toJson turns into the JSON text callbacks send. The ids run from 1 to 24 in declaration
 * order, each one more than the one before.
 */
package com.ixdanix.spilsdk.utils.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The errors the SDK reports to the game, each with an id, a name and a message.
 */
public enum ErrorCodes {
    /**
     * Each constant's name field holds the same text as the constant itself, so the name the game
     * reads matches the enum's own name.
     */
    ItemNotFound(1, "ItemNotFound", "Item does not exist!"),
    CurrencyNotFound(2, "CurrencyNotFound", "Currency does not exist!"),
    BundleNotFound(3, "BundleNotFound", "Bundle does not exist!"),
    NotEnoughCurrency(4, "NotEnoughCurrency", "Not enough balance for currency!"),
    ItemAmountToLow(5, "ItemAmountToLow", "Could not remove item as amount is too low!"),
    BundleOperation(6, "BundleOperation", "Error adding bundle to player inventory!"),
    GachaNotFound(7, "GachaNotFound", "The gacha item is not in the inventory!"),
    GachaOperation(8, "GachaOperation", "Error opening gacha!"),
    OtherUsersGameStateOperation(9, "OtherUsersGameStateOperation", "Error when loading provided user id's game states!"),
    LoginServerError(10, "LoginServerError", "Error while logging in!"),
    SplashScreenLoadError(11, "SplashScreenLoadError", "Error loading the splash screen!"),
    DailyBonusLoadError(12, "DailyBonusLoadError", "Error loading the daily bonus page!"),
    DailyBonusServerError(13, "DailyBonusServerError", "Error processing the daily bonus reward!"),
    PromotionsServerError(14, "PromotionsServerError", "Error processing the promotions!"),
    PromotionNotFound(15, "PromotionNotFound", "Promotion does not exist!"),
    TieredEventShowProgressError(16, "TieredEventShowProgressError", "Error showing the tiered event progress!"),
    TieredEventServerError(17, "TieredEventServerError", "Error processing the tiered events!"),
    LiveEventServerError(18, "LiveEventServerError", "Error processing the live event!"),
    LiveEventLoadError(19, "LiveEventLoadError", "Error loading the live event page!"),
    LiveEventInvalidNextStage(20, "LiveEventInvalidNextStage", "Invalid next stage or applied items!"),
    LiveEventMissingNextStage(21, "LiveEventMissingNextStage", "No next stage in the server's answer!"),
    ImageLoadFailedError(22, "ImageLoadFailedError", "Error loading the image!"),
    ServerTimeRequestError(23, "ServerTimeRequestError", "Error retrieving the server time!"),
    RewardServerError(24, "RewardServerError", "Error processing the reward from the server!");

    /**
     * The number the game receives as "id"; unique across the constants.
     */
    public final int id;
    /**
     * A public field kept apart from the enum's name() method; here both hold the same text.
     */
    public final String name;
    public final String message;

    /**
     * Enum constructor, run once for each constant when the enum is loaded.
     */
    ErrorCodes(int id, String name, String message) {
        this.id = id;
        this.name = name;
        this.message = message;
    }

    /** The error as {"id", "name", "message"}. */
    public String toJson() {
        try {
            // For example, ImageLoadFailedError gives an object with id 22, name
            // "ImageLoadFailedError" and message "Error loading the image!".
            return new JSONObject().put("id", id).put("name", name).put("message", message).toString();
        } catch (JSONException e) {
            // The checked JSONException of put ends up here; the caller then gets an empty JSON
            // object instead of an exception.
            return "{}";
        }
    }
}
