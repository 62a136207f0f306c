package com.ixdanix.spilsdk.utils.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The errors the SDK reports to the game, each with an id, a name and a message.
 */
public enum ErrorCodes {
    LoadFailed(1, "LoadFailed", "Data container is empty!"),
    ItemNotFound(2, "ItemNotFound", "Item does not exist!"),
    CurrencyNotFound(3, "CurrencyNotFound", "Currency does not exist!"),
    BundleNotFound(4, "BundleNotFound", "Bundle does not exist!"),
    WalletDataNotFound(5, "WalletDataNotFound", "No wallet data stored!"),
    InventoryDataNotFound(6, "InventoryDataNotFound", "No inventory data stored!"),
    NotEnoughCurrency(7, "NotEnoughCurrency", "Not enough balance for currency!"),
    ItemAmountToLow(8, "ItemAmountToLow", "Could not remove item as amount is too low!"),
    CurrencyOperation(9, "CurrencyOperation", "Error updating wallet!"),
    ItemOperation(10, "ItemOperation", "Error updating item to player inventory!"),
    BundleOperation(11, "BundleOperation", "Error adding bundle to player inventory!"),
    GachaNotFound(12, "GachaNotFound", "The gacha item is not in the inventory!"),
    GachaOperation(13, "GachaOperation", "Error opening gacha!"),
    PublicGameStateOperation(14, "PublicGameStateOperation", "Error adding public game state data!"),
    PrivateGameStateOperation(15, "PrivateGameStateOperation", "Error adding private game state data!"),
    OtherUsersGameStateOperation(16, "OtherUsersGameStateOperation", "Error when loading provided user id's game states!"),
    GameStateServerError(17, "GameStateServerError", "Error processing game state from server!"),
    UserDataServerError(18, "UserDataServerError", "Error processing user data from server!"),
    LoginServerError(19, "LoginServerError", "Error while logging in!"),
    InvalidSpilTokenError(20, "InvalidSpilTokenError", "Invalid Spil Token!"),
    SplashScreenLoadError(21, "SplashScreenLoadError", "Error loading the splash screen!"),
    DailyBonusLoadError(22, "DailyBonusLoadError", "Error loading the daily bonus page!"),
    DailyBonusServerError(23, "DailyBonusServerError", "Error processing the daily bonus reward!"),
    PromotionsServerError(24, "PromotionsServerError", "Error processing the promotions!"),
    PromotionNotFound(25, "PromotionNotFound", "Promotion does not exist!"),
    TieredEventShowProgressError(26, "TieredEventShowProgressError", "Error showing the tiered event progress!"),
    TieredEventServerError(27, "TieredEventServerError", "Error processing the tiered events!"),
    LiveEventServerError(28, "LiveEventServerError", "Error processing the live event!"),
    LiveEventLoadError(29, "LiveEventLoadError", "Error loading the live event page!"),
    LiveEventInvalidNextStage(30, "LiveEventInvalidNextStage", "Invalid next stage or applied items!"),
    LiveEventMissingNextStage(31, "LiveEventMissingNextStage", "No next stage in the server's answer!"),
    ImageLoadFailedError(32, "ImageLoadFailedError", "Error loading the image!"),
    ServerTimeRequestError(33, "ServerTimeRequestError", "Error retrieving the server time!"),
    RewardServerError(34, "RewardServerError", "Error processing the reward from the server!");

    public final int id;
    public final String name;
    public final String message;

    ErrorCodes(int id, String name, String message) {
        this.id = id;
        this.name = name;
        this.message = message;
    }

    /** The error as {"id", "name", "message"}. */
    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("name", name).put("message", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
