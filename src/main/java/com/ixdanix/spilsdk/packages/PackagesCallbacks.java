/*
 * Forwards package and promotion states to the game through sendMessage, with the ErrorCodes JSON
 * for errors and an empty string otherwise.
 */
package com.ixdanix.spilsdk.packages;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.unity.UnityCallbacks;

/**
 * Tells the game about packages and promotions.
 */
public class PackagesCallbacks extends UnityCallbacks {

    public void packagesAvailable() {
        sendMessage("PackagesAvailable", "");
    }

    public void promotionsAvailable() {
        sendMessage("PromotionsAvailable", "");
    }

    public void promotionsNotAvailable() {
        sendMessage("PromotionsNotAvailable", "");
    }

    /**
     * error must not be null, since toJson is called on it.
     */
    public void promotionsError(ErrorCodes error) {
        sendMessage("PromotionsError", error.toJson());
    }
}
