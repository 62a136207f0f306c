package com.ixdanix.spilsdk.activities.interfaces;

/**
 * Contract for the SDK entry points the host activity exposes. Every query returns a String,
 * including isLoggedIn and the live event dates, so callers parse the text themselves. The
 * request* and show* methods return nothing, so their results cannot come back as a return value.
 */
public interface SpilActivityInterface {

    String getDeviceId_2();

    String getUserId_2();

    void requestServerTime();

    void userLogin(String userId, String userProvider, String token);

    void userLogout(boolean userLoggedOn);

    /**
     * All four wallet and inventory methods share one shape: an id, an amount, and four free-text
     * labels (category, subcategory, tag, description).
     */
    void subtractCurrencyFromWallet(int currencyId, int amount, String category, String subcategory, String tag, String description);

    void subtractItemFromInventory(int catalogId, int amount, String category, String subcategory, String tag, String description);

    void addCurrencyToWallet(int currencyId, int amount, String category, String subcategory, String tag, String description);

    void addItemToInventory(int catalogId, int amount, String category, String subcategory, String tag, String description);

    void resetInventory();

    void resetWallet();

    void resetPlayerData();

    void resetData();

    void disableNotification();

    void enableNotifications();

    void savePrivValue(int val);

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

    String isLoggedIn();

    String getUserProvider();

    String getPrivValue();

    String getImagePath(String imageName);

    void requestMoreApps();

    void playVideo(String screenName, String videoFileName);

    void trackEvent(String eventName, String value);

    void startAdMob(String adUnitId, String folder);

    void startChartboost(String api, String hash);

    void playMoreApps();

    void requestDailyBonus();

    void showZendeskWebViewHelpCenter(String payload);

    void showPrivacyPolicySettings();

    void userPlayAsGuest();

    void mergeUserData(String token, String userProvider);

    void buyBundle(int bundleId, String currency, String price, String title, String targetPlace);

    void requestSplashScreen(String splashImageName);

    void requestImage(String imageUrl, int imageCategory, String imageId);

    void preloadItemAndBundleImages();

    void openLiveEvent();

    void updatePlayerData();

    void requestLiveEvent();

    String getLiveEventConfig();

    String getLiveEventStartDate();

    String getLiveEventEndDate();

    void requestPromotions();

    String getPackagePromotion(String name);

    void requestPackages();

    void showPromotionScreen(int promoId);

    void setUserId(String userId, String provider);

    String getBundlePromotion(int bundleId);

    String getAllPromotions();

    String getAllPackages();

    void openGacha(int category, String animationName, String action, String prizeName);

    void claimToken(String source, String product);

    String getAllTieredEvents();

    void setPluginInformation(String pluginName, String pluginVersion);

    String getPackage(String name);

    void requestTieredEvents();

    void requestUserData();

    /**
     * The second argument is passed as a String, like every other argument here, not as a Java
     * callback object.
     */
    void getOtherUsersGameState(String requestPayload, String callback);

    String getTieredEventProgress(int tieredEventId);

    void showTierProgress(int tieredEventId);

    void showNativeDialog(String title, String message, String positiveMessage);

    void requestDangerousPermission(String title, String message, String settingsTitle);

    void showMergeConflictDialog(String title, String message, String positiveButton, String neutralButton, String negativeButton);

    void showMergeFailedDialog(String title, String message, String positiveButton, String neutralButton, String negativeButton);

    void showUnauthorizedDialog(String title, String message, String positiveButton, String negativeButton);

    void showSyncErrorDialog(String title, String message, String positiveButton);

    void requestRewardVideo(String placement, String iosSkuId);

    void checkPrivacyPolicy();

    void registerDevice(String projectId);

    /**
     * The flag is supplied by the caller rather than decided by the implementation.
     */
    void requestAd(String id, String iosSkuId, boolean useForegroundThread);

}
