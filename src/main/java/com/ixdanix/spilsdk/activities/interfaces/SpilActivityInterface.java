/*
 * Declares the calls an activity exposes to the SDK bridge: user identity and login, wallet and
 * inventory changes, game-state reads and writes, config lookup, ads, promotions and packages,
 * live and tiered events, and native dialogs. Every getter returns a String, even where the value
 * is a flag or a number, and every request method returns void.
 */
package com.ixdanix.spilsdk.activities.interfaces;

public interface SpilActivityInterface {

    String getDeviceId_2();

    String getUserId_2();

    /**
     * Returns nothing, so any server time cannot come back through this call.
     */
    void requestServerTime();

    /**
     * Takes the user id, the login provider and a token, all as plain strings.
     */
    void userLogin(String userId, String userProvider, String token);

    /**
     * The flag selects whether a play-as-guest dialog is shown after logout.
     */
    void userLogout(boolean showPlayAsGuestDialog);

    /**
     * All four wallet and inventory methods share one shape: an id, an amount, and four free-text
     * fields (reason, location, reasonDetails, transactionId).
     */
    void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId);

    void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId);

    void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId);

    void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId);

    void resetInventory();

    void resetWallet();

    void resetPlayerData();

    void resetData();

    void disableNotification();

    void enableNotifications();

    /**
     * Takes the value as an int, while getPrivValue returns it as a String.
     */
    void savePrivValue(int privValue);

    String getLog();

    void clearLog();

    void init(boolean sandbox);

    String getSpilUserId();

    String getSpilGameData();

    String getPrivateGameState();

    String getPublicGameState();

    void setPrivateGameState(String gameData);

    void setPublicGameState(String gameData);

    void clearDiskCache();

    String getConfigAll();

    String getConfigValue(String key);

    String getInventory();

    String getWallet();

    /**
     * Login status comes back as a String, not a boolean, so callers must compare text.
     */
    String isLoggedIn();

    String getUserProvider();

    String getPrivValue();

    String getImagePath(String url);

    void requestMoreApps();

    void playVideo(String provider, String adType);

    void trackEvent(String eventName, String parameters);

    void startAdMob(String adUnitId, String testDeviceId);

    void startChartboost(String appId, String appSignature);

    void playMoreApps();

    void requestDailyBonus();

    void showZendeskWebViewHelpCenter(String userEmail);

    void showPrivacyPolicySettings();

    void userPlayAsGuest();

    void mergeUserData(String mergeData, String mergeType);

    /**
     * Uses the same four free-text fields as the wallet and inventory methods, but takes no
     * amount.
     */
    void buyBundle(int bundleId, String reason, String location, String reasonDetails, String transactionId);

    void requestSplashScreen(String type);

    void requestImage(String url, int imageType, String imageId);

    void preloadItemAndBundleImages();

    void openLiveEvent();

    void updatePlayerData();

    void requestLiveEvent();

    String getLiveEventConfig();

    String getLiveEventStartDate();

    String getLiveEventEndDate();

    void requestPromotions();

    String getPackagePromotion(String packageId);

    void requestPackages();

    void showPromotionScreen(int promotionId);

    void setUserId(String userId, String userProvider);

    String getBundlePromotion(int bundleId);

    String getAllPromotions();

    String getAllPackages();

    /**
     * Takes only three of the four free-text fields; there is no transactionId.
     */
    void openGacha(int gachaId, String reason, String location, String reasonDetails);

    void claimToken(String token, String rewardType);

    String getAllTieredEvents();

    void setPluginInformation(String pluginName, String pluginVersion);

    String getPackage(String packageId);

    void requestTieredEvents();

    void requestUserData();

    /**
     * Despite the get prefix this returns void; all user ids go in one String.
     */
    void getOtherUsersGameState(String provider, String userIds);

    String getTieredEventProgress(int tieredEventId);

    void showTierProgress(int tieredEventId);

    void showNativeDialog(String title, String message, String buttonText);

    void requestDangerousPermission(String permission, String rationale, String denyRationale);

    /**
     * Each dialog method takes its title, message and every button label from the caller.
     */
    void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText);

    void showMergeFailedDialog(String title, String message, String okButtonText, String retryButtonText, String tryLaterButtonText);

    void showUnauthorizedDialog(String title, String message, String loginButtonText, String playAsGuestButtonText);

    void showSyncErrorDialog(String title, String message, String retryButtonText);

    void requestRewardVideo(String location, String rewardType);

    void checkPrivacyPolicy();

    void registerDevice(String projectId);

    /**
     * Unlike playVideo, this also takes a parentalGate flag.
     */
    void requestAd(String provider, String adType, boolean parentalGate);

}
