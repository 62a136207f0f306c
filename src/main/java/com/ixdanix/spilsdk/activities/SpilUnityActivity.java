/*
 * Bridges a Unity player activity to the Spil SDK. Every lifecycle callback first runs the Unity
 * superclass handler and then forwards the event to the object that SpilSdk.getInstance(this)
 * returns. The game-facing methods of SpilActivityInterface mostly pass their arguments straight
 * through, turning some results into strings with String.valueOf. The SDK environment is stored as
 * a string under the key "unitySdkEnvironment". The two environment setters write that key, and
 * onCreate reads it back when the activity is created.
 */
package com.ixdanix.spilsdk.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.activities.interfaces.SpilActivityInterface;
import com.ixdanix.spilsdk.google.dynamiclinks.DeepLinkManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so all state between calls lives in SpilSdk, its storage utility and
 * StartTimeStats.
 */
public class SpilUnityActivity extends UnityPlayerActivity implements SpilActivityInterface {
    // Null-safe Intent.getData(): a null intent yields an empty Uri placeholder
    public static Uri safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(Intent intent) {
        // Logs the call marker before the null check, so the marker is written for null intents
        // too.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getData()Landroid/net/Uri;");
        if (intent == null) {
            return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
        }
        // For a non-null intent this is plain Intent.getData(), which is null when the intent
        // carries no data URI. Callers can therefore still receive null.
        return intent.getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/ixdanix/spilsdk/activities/SpilUnityActivity;->onCreate(Landroid/os/Bundle;)V");
        // Marks the launcher launch as in progress before anything else runs. onStart and
        // onDestroy clear it again.
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.LauncherActivity);
        // The superclass onCreate runs before any SpilSdk call, so the Unity activity is fully
        // created before it is handed to the SDK as context.
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityInterface.onCreate(Bundle savedInstanceState)");
        // resetContext is given this activity ahead of every getInstance(this) call below.
        SpilSdk.resetContext(this);
        // Reads the stored environment name and falls back to the PRODUCTION name when nothing is
        // stored. Only an exact match with that name selects PRODUCTION, and any other stored
        // string selects STAGING. For example, a fresh install with no stored key resolves to
        // PRODUCTION, while a key written by setStagingEnvironment resolves to STAGING.
        if (SpilSdk.getInstance(this).getStorageUtil().getString("unitySdkEnvironment",
                SpilEnvironment.PRODUCTION.getName()).equals(SpilEnvironment.PRODUCTION.getName())) {
            SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.PRODUCTION);
        } else {
            SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.STAGING);
        }
        // The SDK's onCreate runs only after the environment is set, so it starts against the
        // chosen environment.
        SpilSdk.getInstance(this).onCreate();

        // Runs on every activity creation, including recreation after a configuration change. The
        // results come back through onRequestPermissionsResult.
        SpilSdk.getInstance(this).requestAllDangerousPermissions();

        // Make sure the AsyncTask class is loaded
        try {
            // The catch takes any Throwable, Errors included, so a failed class load never aborts
            // onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // If this fails, then we have no async task
        }
    }

    @Override
    protected void onStart() {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/ixdanix/spilsdk/activities/SpilUnityActivity;->onStart()V");
        // The SDK's onStart runs after the superclass onStart, and only then is the launch flag
        // cleared. The measured launch therefore covers onCreate through the SDK's start work.
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivityInterface.onStart()");
        SpilSdk.getInstance(this).onStart();
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Sends the new intent's data URI to the deep-link handler. The intent is not passed to
        // setIntent, so getIntent() still returns the launch intent. SpilSdk itself is not told
        // about the new intent.
        DeepLinkManager.requestAdjustDynamicLink(this, safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(intent));
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first, and the SDK is notified afterwards.
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivityInterface.onBackPressed()");
        SpilSdk.getInstance(this).onBackPressed();
    }

    @Override
    public void onDestroy() {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/ixdanix/spilsdk/activities/SpilUnityActivity;->onDestroy()V");
        // The SDK's onDestroy runs after the superclass teardown. The launch flag is cleared
        // again, which covers a destroy that happens before onStart ever ran.
        super.onDestroy();
        LoggingUtil.v("Called SpilUnityActivityInterface.onDestroy()");
        SpilSdk.getInstance(this).onDestroy();
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the results to the SDK after the superclass has seen them. This covers requests
        // from requestAllDangerousPermissions in onCreate and from requestDangerousPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterface.onRequestPermissionsResult" +
            "(int requestCode, String[] permissions, int[] grantResults)");
        SpilSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        // Like the other lifecycle forwards, the superclass handler runs before the SDK handler.
        super.onStop();
        LoggingUtil.v("Called SpilUnityActivityInterface.onStop()");
        SpilSdk.getInstance(this).onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivityInterface.onPause()");
        // The SDK is notified only after the superclass onPause has finished.
        SpilSdk.getInstance(this).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggingUtil.v("Called SpilUnityActivityInterface.onResume()");
        // The SDK's onResume runs after the superclass has resumed.
        SpilSdk.getInstance(this).onResume();
    }

    @Override
    public void startChartboost(final String appId, final String appSignature) {
        LoggingUtil.v("Called SpilUnityActivityInterface.startChartboost(String appId, String appSignature)");
        // Passes the app id and signature to setupChartBoost, then logs a debug-only warning. The
        // setup itself runs regardless of build mode.
        SpilSdk.getInstance(this).setupChartBoost(appId, appSignature);
        LoggingUtil.d("Manually starting Chartboost should only be done in DEBUG Mode!!!");
    }

    @Override
    public void requestAd(final String provider, final String adType, final boolean parentalGate) {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestAd(String provider, String adType, boolean parentalGate)");
        SpilSdk.getInstance(this).requestAd(provider, adType, parentalGate);
    }

    @Override
    public void playVideo(final String provider, final String adType) {
        LoggingUtil.v("Called SpilUnityActivityInterface.playVideo()");
        SpilSdk.getInstance(this).playVideo(provider, adType);
    }

    @Override
    public void startAdMob(String adUnitId, String testDeviceId) {
        LoggingUtil.v("Called SpilUnityActivityInterface.startAdMobInterstitial(String adUnitId)");
        // Only the ad unit id and the test device id are supplied. The first argument and the last
        // two are passed as null.
        SpilSdk.getInstance(this).startAdMob(null, adUnitId, testDeviceId, null, null);
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    @Override
    public void showNativeDialog(String title, String message, String buttonText) {
        SpilSdk.getInstance(this).showNativeDialog(title, message, buttonText);
    }

    @Override
    public String getDeviceId_2() {
        // Returns whatever string the SDK reports, with nothing added or changed.
        return SpilSdk.getInstance(this).getDeviceId();
    }

    @Override
    public String getUserId_2() {
        return SpilSdk.getInstance(this).getUserId();
    }

    @Override
    public void resetData() {
        SpilSdk.getInstance(this).resetData();
    }

    @Override
    public void resetWallet() {
        SpilSdk.getInstance(this).resetWallet();
    }

    @Override
    public String getWallet() {
        return SpilSdk.getInstance(this).getWallet();
    }

    @Override
    public void resetInventory() {
        SpilSdk.getInstance(this).resetInventory();
    }

    @Override
    public String getInventory() {
        return SpilSdk.getInstance(this).getInventory();
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // SpilSdk takes these arguments in a different order from this interface: reason,
        // reasonDetails, location, transactionId. The same reordering is used in the wallet,
        // inventory, bundle and gacha methods below.
        SpilSdk.getInstance(this).addItemToInventory(itemId, amount, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // As above, location and reasonDetails change places between this method's parameters and
        // the SDK call.
        SpilSdk.getInstance(this).addCurrencyToWallet(currencyId, amount, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Same argument reordering as in addCurrencyToWallet.
        SpilSdk.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Same argument reordering as in addItemToInventory.
        SpilSdk.getInstance(this).subtractItemFromInventory(itemId, amount, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void buyBundle(int bundleId, String reason, String location, String reasonDetails, String transactionId) {
        // There is no amount here. The SDK receives bundleId, reason, reasonDetails, location and
        // transactionId in that order.
        SpilSdk.getInstance(this).buyBundle(bundleId, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void openGacha(int gachaId, String reason, String location, String reasonDetails) {
        // There is no transaction id. The SDK receives reason, reasonDetails and then location.
        SpilSdk.getInstance(this).openGacha(gachaId, reason, reasonDetails, location);
    }

    @Override
    public void resetPlayerData() {
        SpilSdk.getInstance(this).resetPlayerData();
    }

    @Override
    public void requestDailyBonus() {
        SpilSdk.getInstance(this).requestDailyBonus();
    }

    @Override
    public void requestSplashScreen(String type) {
        SpilSdk.getInstance(this).requestSplashScreen(type);
    }

    @Override
    public void requestImage(String url, int imageType, String imageId) {
        // The fourth SDK argument is always null from this entry point.
        SpilSdk.getInstance(this).requestImage(url, imageType, imageId, null);
    }

    @Override
    public void requestPromotions() {
        SpilSdk.getInstance(this).requestPromotions();
    }

    @Override
    public void requestTieredEvents() {
        SpilSdk.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getLiveEventConfig() {
        return SpilSdk.getInstance(this).getLiveEventConfig();
    }

    @Override
    public void requestLiveEvent() {
        SpilSdk.getInstance(this).requestLiveEvent();
    }

    @Override
    public void openLiveEvent() {
        SpilSdk.getInstance(this).openLiveEvent();
    }

    @Override
    public void claimToken(String token, String rewardType) {
        SpilSdk.getInstance(this).claimToken(token, rewardType);
    }

    @Override
    public void requestServerTime() {
        SpilSdk.getInstance(this).requestServerTime();
    }

    @Override
    public void showTierProgress(int tieredEventId) {
        SpilSdk.getInstance(this).showTierProgress(tieredEventId);
    }

    @Override
    public String getImagePath(String url) {
        return SpilSdk.getInstance(this).getImagePath(url);
    }

    @Override
    public void preloadItemAndBundleImages() {
        SpilSdk.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public void showPromotionScreen(int promotionId) {
        SpilSdk.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void showSyncErrorDialog(String title, String message, String retryButtonText) {
        SpilSdk.getInstance(this).showSyncErrorDialog(title, message, retryButtonText);
    }

    @Override
    public void showUnauthorizedDialog(String title, String message, String loginButtonText, String playAsGuestButtonText) {
        SpilSdk.getInstance(this).showUnauthorizedDialog(title, message, loginButtonText, playAsGuestButtonText);
    }

    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityInterface.getPackage(String packageId)");
        return SpilSdk.getInstance(this).getPackage(packageId);
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterface.getAllPackages()");
        return SpilSdk.getInstance(this).getAllPackages();
    }

    @Override
    public void requestPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestPackages()");
        SpilSdk.getInstance(this).requestPackages();
    }

    @Override
    public String getAllPromotions() {
        return SpilSdk.getInstance(this).getAllPromotions();
    }

    @Override
    public String getAllTieredEvents() {
        return SpilSdk.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getPackagePromotion(String packageId) {
        return SpilSdk.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public String getBundlePromotion(int bundleId) {
        return SpilSdk.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getTieredEventProgress(int tieredEventId) {
        return SpilSdk.getInstance(this).getTieredEventProgress(tieredEventId);
    }

    @Override
    public String getPrivValue() {
        // Whatever getPrivValue returns is converted with String.valueOf, so the caller always
        // gets text. For example, 2 becomes "2".
        return String.valueOf(SpilSdk.getInstance(this).getPrivValue());
    }

    @Override
    public void savePrivValue(int privValue) {
        // The int is passed unchanged. Range checks, if any, are left to the SDK.
        SpilSdk.getInstance(this).savePrivValue(privValue);
    }

    @Override
    public void requestRewardVideo(String location, String rewardType) {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestRewardVideo(String location)");
        SpilSdk.getInstance(this).requestRewardVideo(location, rewardType);
    }

    @Override
    public String getSpilUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterface.getSpilUID()");
        // The interface name getSpilUserId maps to the SDK's getSpilUID.
        return SpilSdk.getInstance(this).getSpilUID();
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestMoreApps()");
        SpilSdk.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterface.playMoreApps()");
        SpilSdk.getInstance(this).playMoreApps();
    }

    @Override
    public void requestUserData() {
        SpilSdk.getInstance(this).requestUserData();
    }

    @Override
    public void registerDevice(String projectId) {
        LoggingUtil.v("Called SpilUnityActivityInterface.registerDevice(String projectID)");
        SpilSdk.getInstance(this).registerDevice(projectId);
    }

    @Override
    public void clearDiskCache() {
        SpilSdk.getInstance(this).clearDiskCache();
    }

    @Override
    public void requestDangerousPermission(String permission, String rationale, String denyRationale) {
        // The interface name maps to the SDK's requestPermission. Any grant result comes back
        // through onRequestPermissionsResult.
        SpilSdk.getInstance(this).requestPermission(permission, rationale, denyRationale);
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterface.clearLog()");
        SpilSdk.getInstance(this).clearLog();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterface.getLog()");
        return SpilSdk.getInstance(this).getLog();
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityInterface.enableNotifications()");
        SpilSdk.getInstance(this).enableNotifications();
    }

    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityInterface.disableNotification()");
        // The singular interface name maps to the SDK's plural disableNotifications.
        SpilSdk.getInstance(this).disableNotifications();
    }

    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityInterface.getConfigAll()");
        return SpilSdk.getInstance(this).getConfigAll();
    }

    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityInterface.getConfigValue(String key)");
        // The key is forwarded unchanged, and the SDK's result string is returned as is.
        return SpilSdk.getInstance(this).getConfigValue(key);
    }

    @Override
    public void updatePlayerData() {
        SpilSdk.getInstance(this).updatePlayerData();
    }

    @Override
    public void mergeUserData(String mergeData, String mergeType) {
        SpilSdk.getInstance(this).mergeUserData(mergeData, mergeType);
    }

    @Override
    public void setPrivateGameState(String keyValue) {
        // Only the key-value string is supplied, and the SDK's second argument is always null from
        // this entry point.
        SpilSdk.getInstance(this).setPrivateGameState(keyValue, null);
    }

    @Override
    public void setPublicGameState(String keyValue) {
        // Same as setPrivateGameState: the second argument is null.
        SpilSdk.getInstance(this).setPublicGameState(keyValue, null);
    }

    @Override
    public String getPublicGameState() {
        return SpilSdk.getInstance(this).getPublicGameState();
    }

    @Override
    public String getPrivateGameState() {
        return SpilSdk.getInstance(this).getPrivateGameState();
    }

    @Override
    public void getOtherUsersGameState(String provider, String userIds) {
        // Despite the getter name, this returns nothing. It only forwards the provider and user
        // ids to requestOtherUsersGameState.
        SpilSdk.getInstance(this).requestOtherUsersGameState(provider, userIds);
    }

    @Override
    public void userLogin(String userId, String userProvider, String token) {
        SpilSdk.getInstance(this).userLogin(userId, userProvider, token);
    }

    @Override
    public String getUserProvider() {
        return SpilSdk.getInstance(this).getUserProvider();
    }

    @Override
    public String isLoggedIn() {
        // The SDK result is converted with String.valueOf, so the caller gets its text form rather
        // than a typed value.
        return String.valueOf(SpilSdk.getInstance(this).isLoggedIn());
    }

    @Override
    public void showPrivacyPolicySettings() {
        SpilSdk.getInstance(this).showPrivacyPolicySettings();
    }

    public void setProductionEnvironment() {
        // Applies PRODUCTION to the running SDK first, then persists its name. The next onCreate
        // reads that name and keeps PRODUCTION.
        SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.PRODUCTION);
        SpilSdk.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",
                SpilEnvironment.PRODUCTION.getName());
    }

    public void setStagingEnvironment() {
        // Applies STAGING now and stores its name. Because onCreate treats any value other than
        // the PRODUCTION name as STAGING, this choice also survives later creations.
        SpilSdk.getInstance(this).setEnvironment(SpilEnvironment.STAGING);
        SpilSdk.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",
                SpilEnvironment.STAGING.getName());
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        SpilSdk.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public void checkPrivacyPolicy() {
        // Always passes true, since this entry point has no way to choose the flag.
        SpilSdk.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void userPlayAsGuest() {
        SpilSdk.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void setUserId(String userId, String userProvider) {
        SpilSdk.getInstance(this).setUserId(userId, userProvider);
    }

    @Override
    public String getSpilGameData() {
        return SpilSdk.getInstance(this).getSpilGameData();
    }

    @Override
    public String getLiveEventStartDate() {
        // The start date is turned into a string with String.valueOf before it is returned.
        return String.valueOf(SpilSdk.getInstance(this).getLiveEventStartDate());
    }

    @Override
    public String getLiveEventEndDate() {
        // The end date is converted to a string the same way.
        return String.valueOf(SpilSdk.getInstance(this).getLiveEventEndDate());
    }

    @Override
    public void userLogout(boolean showPlayAsGuestDialog) {
        // The caller's flag is passed straight through.
        SpilSdk.getInstance(this).userLogout(showPlayAsGuestDialog);
    }

    @Override
    public void showZendeskWebViewHelpCenter(String userEmail) {
        SpilSdk.getInstance(this).showZendeskWebViewHelpCenter(userEmail);
    }

    @Override
    public void init(boolean sandboxEnabled) {
        // Only the sandbox flag is forwarded. Lifecycle setup has already happened in onCreate.
        SpilSdk.getInstance(this).init(sandboxEnabled);
    }

    @Override
    public void trackEvent(String eventName, String parameters) {
        LoggingUtil.v("Called SpilUnityActivityInterface.trackEvent(String eventName, String parameters)");
        try {
            // A null parameters argument and the literal text "null" are handled alike: both send
            // an empty JSONObject. Any other string is parsed as a JSON object. For example,
            // "{\"level\":3}" produces an object with level set to 3.
            if (parameters == null || parameters.equals("null")) {
                SpilSdk.getInstance(this).trackSpecialEvent(eventName, new JSONObject());
            } else {
                SpilSdk.getInstance(this).trackSpecialEvent(eventName, new JSONObject(parameters));
            }
        } catch (JSONException e) {
            // A parse failure only prints the stack trace, and the event is then not tracked at
            // all.
            e.printStackTrace();
        }
    }

    @Override
    public void showMergeFailedDialog(String title, String message, String okButtonText, String retryButtonText, String tryLaterButtonText) {
        // The five strings are passed in the same order they are received.
        SpilSdk.getInstance(this).showMergeFailedDialog(title, message, okButtonText, retryButtonText, tryLaterButtonText);
    }

    @Override
    public void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText) {
        // Title, message and the three button labels are forwarded unchanged.
        SpilSdk.getInstance(this).showMergeConflictDialog(title, message, localButtonText, remoteButtonText, mergeButtonText);
    }

}
