/*
 * A process-wide singleton holds the SDK's shared state and forwards each public call to the
 * manager of its area. That state is the current context, a persistent StorageUtil, a Gson, the
 * event sender, a main-thread Handler, the chosen backend environment and one callbacks object per
 * feature. Managers are looked up with getInstance(context) at call time, so they always receive
 * whatever context resetContext set last. Outgoing events all go through trackEvent into one
 * DataSenderJob, and incoming answers are dispatched by processResponseEvent on their normalised
 * name and, for live events, their action, before the caller's listener sees them. The lifecycle
 * methods run a heartbeat event once a minute while the activity is resumed. Device id and UID are
 * created on first use and persisted, so later calls and later launches get the same values.
 */
package com.ixdanix.spilsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.ads.AdvertisementManager;
import com.ixdanix.spilsdk.config.spil.ConfigCallbacks;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.internal.HeartbeatEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.GameDataCallbacks;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.google.dynamiclinks.DeepLinkCallbacks;
import com.ixdanix.spilsdk.google.playgames.PlayGameServicesCallbacks;
import com.ixdanix.spilsdk.live.LiveEventCallbacks;
import com.ixdanix.spilsdk.live.LiveEventManager;
import com.ixdanix.spilsdk.login.LoginCallbacks;
import com.ixdanix.spilsdk.login.LoginManager;
import com.ixdanix.spilsdk.packages.PackagesCallbacks;
import com.ixdanix.spilsdk.packages.PackagesManager;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.playerdata.PlayerDataManager;
import com.ixdanix.spilsdk.pushnotifications.NotificationManager;
import com.ixdanix.spilsdk.rewards.RewardCallbacks;
import com.ixdanix.spilsdk.rewards.RewardManager;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.tiered.TieredEventCallbacks;
import com.ixdanix.spilsdk.tiered.TieredEventsManager;
import com.ixdanix.spilsdk.userdata.UserDataCallbacks;
import com.ixdanix.spilsdk.userdata.UserDataManager;
import com.ixdanix.spilsdk.utils.gcm.RegisterDevice;
import com.ixdanix.spilsdk.utils.images.ImageCallbacks;
import com.ixdanix.spilsdk.utils.images.ImageLoadListener;
import com.ixdanix.spilsdk.utils.images.ImageLoaderUtil;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.permissions.PermissionCallbacks;
import com.ixdanix.spilsdk.utils.permissions.PermissionUtil;
import com.ixdanix.spilsdk.utils.privacy.PrivacyPolicyCallbacks;
import com.ixdanix.spilsdk.utils.privacy.PrivacyPolicyManager;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;
import com.ixdanix.spilsdk.web.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.SplashScreenCallbacks;
import com.ixdanix.spilsdk.web.WebManager;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's entry point: one instance per process, bound to the latest game activity through
 * resetContext. Every Unity bridge call of SpilUnityActivity lands here and goes on to the manager
 * of its area; backend answers come back through processResponseEvent.
 */
public class SpilSdk {
    /**
     * Sixty seconds between heartbeats. The first beat comes one full interval after onResume, not
     * at the moment of resuming.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 60000;
    /**
     * Created lazily by getInstance; both static methods that touch it are synchronized, so two
     * threads cannot each build an instance.
     */
    private static SpilSdk mInstance;

    /**
     * Not final because resetContext swaps it. Events and manager lookups made afterwards use the
     * new context, while storageUtil stays bound to the context passed at construction.
     */
    private Context context;
    /**
     * Built once from the first context handed to getInstance. Every persisted setting read or
     * written below goes through it under a string key, such as deviceId, spilUID, gdprStatus or
     * sandbox.
     */
    private final StorageUtil storageUtil;
    private final Gson gson = new Gson();
    /**
     * The single sender that every tracked event is queued on, heartbeats included.
     */
    private final DataSenderJob dataSenderJob = new DataSenderJob();
    /**
     * Bound to the main looper, so the heartbeat runs on the UI thread whichever thread called
     * onResume. removeCallbacks below only cancels posts of this same runnable instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Production unless setEnvironment is called. It is read only by getServerUrl, and only when
     * no spilServerUrl override is stored.
     */
    private SpilEnvironment environment = SpilEnvironment.PRODUCTION;
    public boolean isShowingPrivacyPolicy;

    /**
     * Each callbacks object lives as long as the singleton, and its getter returns the same
     * instance every time, so all code shares one object per feature.
     */
    private final AdCallbacks adCallbacks = new AdCallbacks();
    private final PlayGameServicesCallbacks playGameServicesCallbacks = new PlayGameServicesCallbacks();
    private final LiveEventCallbacks liveEventCallbacks = new LiveEventCallbacks();
    private final SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks();
    private final DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();
    private final TieredEventCallbacks tieredEventCallbacks = new TieredEventCallbacks();
    private final PrivacyPolicyCallbacks privacyPolicyCallbacks = new PrivacyPolicyCallbacks();
    private final ConfigCallbacks configCallbacks = new ConfigCallbacks();
    private final GameDataCallbacks gameDataCallbacks = new GameDataCallbacks();
    private final PlayerDataCallbacks playerDataCallbacks = new PlayerDataCallbacks();
    private final UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private final LoginCallbacks loginCallbacks = new LoginCallbacks();
    private final PackagesCallbacks packagesCallbacks = new PackagesCallbacks();
    private final ImageCallbacks imageCallbacks = new ImageCallbacks();
    private final RewardCallbacks rewardCallbacks = new RewardCallbacks();
    private final PermissionCallbacks permissionCallbacks = new PermissionCallbacks();
    private final DeepLinkCallbacks deepLinkCallbacks = new DeepLinkCallbacks();

    /**
     * Self-rescheduling: each run tracks one heartbeat and posts itself again, giving one beat per
     * interval until a lifecycle method removes it. It reads the context field on every run, so it
     * follows resetContext.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // A null listener means the heartbeat's answer, if any, is not handed to a caller.
            trackEvent(new HeartbeatEvent(context), null);
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    /**
     * Private, so getInstance is the only way in and there is one instance per process.
     */
    private SpilSdk(Context context) {
        this.context = context;
        this.storageUtil = new StorageUtil(context);
    }

    /**
     * The context argument only matters on the very first call. Later calls ignore it and return
     * the existing instance, so changing the context takes resetContext.
     */
    public static synchronized SpilSdk getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpilSdk(context);
        }
        return mInstance;
    }

    /** Binds the SDK to the given (game activity) context from now on. */
    public static synchronized void resetContext(Context context) {
        // If no instance exists yet, this first builds one with the same context, so its
        // StorageUtil is bound to it too; otherwise only the context field changes.
        getInstance(context).context = context;
    }

    public Context getContext() {
        return context;
    }

    public StorageUtil getStorageUtil() {
        return storageUtil;
    }

    public Gson getGson() {
        return gson;
    }

    public void setEnvironment(SpilEnvironment environment) {
        this.environment = environment;
    }

    public SpilEnvironment getEnvironment() {
        return environment;
    }

    /** The backend address: the stored setting spilServerUrl, else the config's for the environment. */
    public String getServerUrl() {
        // A stored override wins outright. For example, with spilServerUrl set, switching to
        // STAGING changes nothing. Without it, SpilConfigManager picks the address for the current
        // environment.
        String url = storageUtil.getString("spilServerUrl", null);
        return url != null ? url : SpilConfigManager.getInstance(context).getServerUrl(environment);
    }

    // Life cycle

    public void onCreate() {
        LoggingUtil.v("Called SpilSdk.onCreate()");
        // Config is requested before game data, both queued on the same sender. Both use a null
        // listener, so their answers come back only through processResponseEvent's dispatch.
        Event requestConfig = new Event(context);
        requestConfig.setName("requestConfig");
        trackEvent(requestConfig, null);
        Event requestGameData = new Event(context);
        requestGameData.setName("requestGameData");
        trackEvent(requestGameData, null);
        // Ad networks are initialised here only when the privacy choice allows personalised ads;
        // otherwise requestAdvertisementInit must be called later from outside.
        if (PrivacyPolicyManager.allowsPersonalisedAds(context)) {
            requestAdvertisementInit();
        }
    }

    public void onStart() {
        LoggingUtil.v("Called SpilSdk.onStart()");
    }

    public void onResume() {
        LoggingUtil.v("Called SpilSdk.onResume()");
        // Removing first keeps at most one heartbeat pending, even if onResume runs twice without
        // onPause in between. It also restarts the one-minute wait from the moment of resuming.
        handler.removeCallbacks(heartbeat);
        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL_MS);
    }

    public void onPause() {
        LoggingUtil.v("Called SpilSdk.onPause()");
        // Drops the pending beat, so no heartbeats are sent while the activity is paused.
        handler.removeCallbacks(heartbeat);
    }

    public void onStop() {
        LoggingUtil.v("Called SpilSdk.onStop()");
    }

    public void onDestroy() {
        LoggingUtil.v("Called SpilSdk.onDestroy()");
        // Also cleared on destroy, so the main-thread handler stops holding and running the
        // runnable, which reads the context.
        handler.removeCallbacks(heartbeat);
    }

    public void onBackPressed() {
        LoggingUtil.v("Called SpilSdk.onBackPressed()");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's permission answer to PermissionUtil with the current context; the
        // request side is in requestAllDangerousPermissions and requestPermission.
        PermissionUtil.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    // Events

    public void init(boolean sandbox) {
        // Only stores the flag under "sandbox" for the code that reads it; nothing else is started
        // here.
        storageUtil.putBoolean("sandbox", sandbox);
    }

    public void setPluginInformation(String pluginName, String pluginVersion) {
        // Both values are overwritten on each call; nothing checks them for null or emptiness.
        storageUtil.putString("pluginName", pluginName);
        storageUtil.putString("pluginVersion", pluginVersion);
    }

    public void trackEvent(Event event, EventActionListener listener) {
        // Every outgoing event funnels through here, with the context current at call time; a null
        // listener is allowed.
        dataSenderJob.addJob(context, event, listener);
    }

    /** Tracks an event named by the game, with its parameters as custom data. */
    public void trackSpecialEvent(String eventName, JSONObject parameters) {
        Event event = new Event(context);
        event.setName(eventName);
        // The game's parameters become the event's custom data unchanged; the event name is taken
        // as given.
        event.setCustomData(parameters);
        trackEvent(event, null);
    }

    /** Routes a backend answer or a push message to the manager of its area. */
    public void processResponseEvent(ResponseEvent responseEvent, EventActionListener listener) {
        // A null response or one without a name is dropped after a warning, and the listener is
        // not called for it.
        if (responseEvent == null || responseEvent.getName() == null) {
            LoggingUtil.w("Ignoring a response without a name");
            return;
        }
        LoggingUtil.d("Processing response: " + responseEvent);
        // The action is trimmed and lowercased, with null turned into an empty string. For example
        // " NextStage " becomes "nextstage", while a null action matches no live-event case.
        String action = responseEvent.getAction() == null ? "" : responseEvent.getAction().toLowerCase().trim();
        // Names match case-insensitively after trimming. For example "GameState" and " userData "
        // both reach UserDataManager, and "Promotions" goes to PackagesManager like "packages".
        switch (responseEvent.getName().toLowerCase().trim()) {
            case "config":
                SpilConfigManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "gamedata":
                SpilGameDataManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "playerdata":
                PlayerDataManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "gamestate":
            case "userdata":
                UserDataManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "login":
                LoginManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "packages":
            case "promotions":
                PackagesManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "tieredevent":
                TieredEventsManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "liveevent":
                // Live events are split by action. An action outside these four does nothing and
                // logs no warning, unlike an unknown name.
                switch (action) {
                    case "request":
                        LiveEventManager.getInstance(context).processRequestLiveEvent(responseEvent.getData());
                        break;
                    case "nextstage":
                        LiveEventManager.getInstance(context).processAdvanceToNextStage(responseEvent.getData());
                        break;
                    case "applyitems":
                        LiveEventManager.getInstance(context).processApplyItems(responseEvent.getData());
                        break;
                    case "notavailable":
                        // "notavailable" needs no manager state, so it goes straight to the
                        // SDK-held callbacks object.
                        liveEventCallbacks.liveEventNotAvailable();
                        break;
                }
                break;
            case "dailybonus":
            case "splashscreen":
                WebManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "servertime":
            case "token":
                RewardManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "advertisement":
                AdvertisementManager.getInstance(context).processResponseEvent(responseEvent);
                break;
            case "notification":
                // Notifications go to a static method that takes the context, not to an instance
                // obtained with getInstance.
                NotificationManager.processResponseEvent(context, responseEvent);
                break;
            default:
                // An unknown name is only logged, and the listener below is still called with it.
                LoggingUtil.w("Unknown response event: " + responseEvent.getName());
                break;
        }
        // Runs after the manager has handled the response, for every named response, including
        // unknown names and unmatched live-event actions.
        if (listener != null) {
            listener.onResponse(responseEvent);
        }
    }

    // Ids

    public String getDeviceId() {
        // The cached id wins. On first call it takes the platform's ANDROID_ID, or a random UUID
        // if that returns null, and stores it, so the same id is returned even if ANDROID_ID later
        // changes.
        String deviceId = storageUtil.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            storageUtil.putString("deviceId", deviceId);
        }
        return deviceId;
    }

    public String getSpilUID() {
        // A random UUID is made on the first call and persisted. Every later call returns it until
        // the stored value is removed.
        String uid = storageUtil.getString("spilUID", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            storageUtil.putString("spilUID", uid);
        }
        return uid;
    }

    public void setUserId(String userId, String provider) {
        // Id and provider are stored as two separate keys. getUserId and getUserProvider return
        // null until this has been called.
        storageUtil.putString("userId", userId);
        storageUtil.putString("userProvider", provider);
    }

    public String getUserId() {
        return storageUtil.getString("userId", null);
    }

    public String getUserProvider() {
        return storageUtil.getString("userProvider", null);
    }

    public String getLog() {
        return LoggingUtil.getLog();
    }

    public void clearLog() {
        LoggingUtil.clearLog();
    }

    // Config and game data

    public String getConfigAll() {
        // Config and game data lookups read from the managers and do not trigger a request; the
        // requests are sent in onCreate.
        return SpilConfigManager.getInstance(context).getConfigAll();
    }

    public String getConfigValue(String key) {
        return SpilConfigManager.getInstance(context).getConfigValue(key);
    }

    public String getSpilGameData() {
        return SpilGameDataManager.getInstance(context).getSpilGameData();
    }

    // Player data

    public String getWallet() {
        return PlayerDataManager.getInstance(context).getWallet();
    }

    public String getInventory() {
        return PlayerDataManager.getInstance(context).getInventory();
    }

    public void addCurrencyToWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId) {
        // The four wallet and inventory wrappers differ only in the target method and in the ADD
        // or SUBTRACT constant passed along. The amount is forwarded unsigned; the constant alone
        // gives the direction.
        PlayerDataManager.getInstance(context).updateWallet(currencyId, amount, PlayerDataManager.ADD, reason, reasonDetails, location, transactionId);
    }

    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId) {
        PlayerDataManager.getInstance(context).updateWallet(currencyId, amount, PlayerDataManager.SUBTRACT, reason, reasonDetails, location, transactionId);
    }

    public void addItemToInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId) {
        PlayerDataManager.getInstance(context).updateInventory(itemId, amount, PlayerDataManager.ADD, reason, reasonDetails, location, transactionId);
    }

    public void subtractItemFromInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId) {
        PlayerDataManager.getInstance(context).updateInventory(itemId, amount, PlayerDataManager.SUBTRACT, reason, reasonDetails, location, transactionId);
    }

    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId) {
        PlayerDataManager.getInstance(context).buyBundle(bundleId, reason, reasonDetails, location, transactionId);
    }

    public void openGacha(int gachaId, String reason, String reasonDetails, String location) {
        PlayerDataManager.getInstance(context).openGacha(gachaId, reason, reasonDetails, location);
    }

    public void resetWallet() {
        PlayerDataManager.getInstance(context).resetWallet();
    }

    public void resetInventory() {
        PlayerDataManager.getInstance(context).resetInventory();
    }

    public void resetPlayerData() {
        PlayerDataManager.getInstance(context).resetPlayerData();
    }

    public void updatePlayerData() {
        PlayerDataManager.getInstance(context).updatePlayerData();
    }

    // Game state and user data

    public void setPrivateGameState(String privateData, EventActionListener listener) {
        // The listener goes to UserDataManager together with the data, so the caller can follow
        // this save specifically.
        UserDataManager.getInstance(context).setPrivateGameState(privateData, listener);
    }

    public void setPublicGameState(String publicData, EventActionListener listener) {
        UserDataManager.getInstance(context).setPublicGameState(publicData, listener);
    }

    public String getPrivateGameState() {
        return UserDataManager.getInstance(context).getPrivateGameState();
    }

    public String getPublicGameState() {
        return UserDataManager.getInstance(context).getPublicGameState();
    }

    public void requestOtherUsersGameState(String provider, String userIds) {
        UserDataManager.getInstance(context).requestOtherUsersGameState(provider, userIds);
    }

    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    public void mergeUserData(String mergeData, String mergeType) {
        UserDataManager.getInstance(context).mergeUserData(mergeData, mergeType);
    }

    public void resetData() {
        UserDataManager.getInstance(context).resetData();
    }

    public void showNativeDialog(String title, String message, String buttonText) {
        UserDataManager.getInstance(context).showNativeDialog(title, message, buttonText);
    }

    public void showSyncErrorDialog(String title, String message, String retryButtonText) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, message, retryButtonText);
    }

    public void showUnauthorizedDialog(String title, String message, String loginButtonText, String playAsGuestButtonText) {
        UserDataManager.getInstance(context).showUnauthorizedDialog(title, message, loginButtonText, playAsGuestButtonText);
    }

    public void showMergeFailedDialog(String title, String message, String okButtonText, String retryButtonText, String tryLaterButtonText) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, message, okButtonText, retryButtonText, tryLaterButtonText);
    }

    public void showMergeConflictDialog(String title, String message, String localButtonText, String remoteButtonText, String mergeButtonText) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, message, localButtonText, remoteButtonText, mergeButtonText);
    }

    // Login

    public void userLogin(String externalUserId, String externalProviderId, String externalToken) {
        // Login state is owned by LoginManager; isLoggedIn asks it rather than reading the userId
        // stored by setUserId.
        LoginManager.getInstance(context).userLogin(externalUserId, externalProviderId, externalToken);
    }

    public void userLogout(boolean showPlayAsGuestDialog) {
        LoginManager.getInstance(context).userLogout(showPlayAsGuestDialog);
    }

    public boolean isLoggedIn() {
        return LoginManager.getInstance(context).isLoggedIn();
    }

    public void userPlayAsGuest() {
        LoginManager.getInstance(context).userPlayAsGuest();
    }

    // Packages and promotions

    public void requestPackages() {
        PackagesManager.getInstance(context).requestPackages();
    }

    public String getAllPackages() {
        return PackagesManager.getInstance(context).getAllPackages();
    }

    public String getPackage(String packageId) {
        return PackagesManager.getInstance(context).getPackage(packageId);
    }

    public void requestPromotions() {
        PackagesManager.getInstance(context).requestPromotions();
    }

    public String getAllPromotions() {
        return PackagesManager.getInstance(context).getAllPromotions();
    }

    public String getPackagePromotion(String packageId) {
        return PackagesManager.getInstance(context).getPackagePromotion(packageId);
    }

    public String getBundlePromotion(int bundleId) {
        return PackagesManager.getInstance(context).getBundlePromotion(bundleId);
    }

    public void showPromotionScreen(int promotionId) {
        PackagesManager.getInstance(context).showPromotionScreen(promotionId);
    }

    // Tiered events

    public void requestTieredEvents() {
        TieredEventsManager.getInstance(context).requestTieredEvents();
    }

    public String getAllTieredEvents() {
        return TieredEventsManager.getInstance(context).getAllTieredEvents();
    }

    public String getTieredEventProgress(int tieredEventId) {
        return TieredEventsManager.getInstance(context).getTieredEventProgress(tieredEventId);
    }

    public void showTierProgress(int tieredEventId) {
        TieredEventsManager.getInstance(context).showTierProgress(tieredEventId);
    }

    // Web pages

    public void requestDailyBonus() {
        WebManager.getInstance(context).requestDailyBonus();
    }

    public void requestSplashScreen(String type) {
        WebManager.getInstance(context).requestSplashScreen(type);
    }

    public void showZendeskWebViewHelpCenter(String email) {
        WebManager.getInstance(context).showZendeskWebViewHelpCenter(email);
    }

    // Live events

    public void requestLiveEvent() {
        LiveEventManager.getInstance(context).requestLiveEvent();
    }

    public void openLiveEvent() {
        LiveEventManager.getInstance(context).openLiveEvent();
    }

    public String getLiveEventConfig() {
        return LiveEventManager.getInstance(context).getLiveEventConfig();
    }

    public long getLiveEventStartDate() {
        return LiveEventManager.getInstance(context).getLiveEventStartDate();
    }

    public long getLiveEventEndDate() {
        return LiveEventManager.getInstance(context).getLiveEventEndDate();
    }

    // Images

    public void requestImage(String url, int imageType, String imageId, ImageLoadListener listener) {
        // The listener is passed to the image loader for this request only; images are looked up
        // with getImagePath by the same url.
        ImageLoaderUtil.getInstance(context).requestImage(url, imageType, imageId, listener);
    }

    public String getImagePath(String url) {
        return ImageLoaderUtil.getInstance(context).getImagePath(url);
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadItemAndBundleImages();
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    // Server time and reward tokens

    public void requestServerTime() {
        RewardManager.getInstance(context).requestServerTime();
    }

    public void claimToken(String token, String rewardType) {
        RewardManager.getInstance(context).claimToken(token, rewardType);
    }

    // Privacy policy

    public void checkPrivacyPolicy(boolean showPopup) {
        // Privacy handling is static and takes the context directly; its outcome is saved through
        // savePrivValue under "gdprStatus".
        PrivacyPolicyManager.checkPrivacyPolicy(context, showPopup);
    }

    public void showPrivacyPolicySettings() {
        PrivacyPolicyManager.showPrivacyPolicySettings(context);
    }

    public int getPrivValue() {
        // Returns -1 when nothing has been saved, so callers can tell "no choice yet" apart from
        // any stored value.
        return storageUtil.getInt("gdprStatus", -1);
    }

    public void savePrivValue(int privValue) {
        storageUtil.putInt("gdprStatus", privValue);
    }

    // Ads

    public void requestAdvertisementInit() {
        AdvertisementManager.getInstance(context).requestAdvertisementInit();
    }

    public void setupChartBoost(String appId, String appSignature) {
        // The method name differs from the manager's, but the arguments are passed through
        // unchanged in the same order.
        AdvertisementManager.getInstance(context).startChartboost(appId, appSignature);
    }

    public void startAdMob(String appId, String adUnitId, String testDeviceId, String rewardVideoAdUnitId, String interstitialAdUnitId) {
        AdvertisementManager.getInstance(context).startAdMob(appId, adUnitId, testDeviceId, rewardVideoAdUnitId, interstitialAdUnitId);
    }

    public void requestAd(String provider, String adType, boolean parentalGate) {
        AdvertisementManager.getInstance(context).requestAd(provider, adType, parentalGate);
    }

    public void playVideo(String provider, String adType) {
        AdvertisementManager.getInstance(context).playVideo(provider, adType);
    }

    public void requestRewardVideo(String location, String rewardType) {
        AdvertisementManager.getInstance(context).requestRewardVideo(location, rewardType);
    }

    public void requestMoreApps() {
        AdvertisementManager.getInstance(context).requestMoreApps();
    }

    public void playMoreApps() {
        AdvertisementManager.getInstance(context).playMoreApps();
    }

    // Permissions

    public void requestAllDangerousPermissions() {
        // Permission dialogs need an Activity. If the current context is not one, for example
        // before resetContext is given the activity, the call does nothing and reports nothing.
        if (context instanceof Activity) {
            // The three false flags are passed to PermissionUtil unchanged.
            PermissionUtil.requestAllDangerousPermissions((Activity) context, false, false, false);
        }
    }

    public void requestPermission(String permission, String rationale, String denyRationale) {
        // Same guard as above: without an Activity context the permission, rationale and deny text
        // are silently dropped.
        if (context instanceof Activity) {
            PermissionUtil.requestPermission((Activity) context, permission, rationale, denyRationale);
        }
    }

    // Push notifications

    public void registerDevice(String projectId) {
        // The project id is persisted before registration starts, so it is stored even if
        // registration then fails.
        storageUtil.putString("projectID", projectId);
        RegisterDevice.register(context, projectId);
    }

    public void enableNotifications() {
        // Enabling and disabling only flip the stored "notificationsEnabled" flag; no registration
        // or unregistration happens here.
        storageUtil.putBoolean("notificationsEnabled", true);
    }

    public void disableNotifications() {
        storageUtil.putBoolean("notificationsEnabled", false);
    }

    // Callbacks

    public AdCallbacks getAdCallbacks() {
        // The callback getters hand out the shared instances created with the singleton, never new
        // ones.
        return adCallbacks;
    }

    public PlayGameServicesCallbacks getPlayGameServicesCallbacks() {
        return playGameServicesCallbacks;
    }

    public LiveEventCallbacks getLiveEventCallbacks() {
        return liveEventCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public TieredEventCallbacks getTieredEventCallbacks() {
        return tieredEventCallbacks;
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        return privacyPolicyCallbacks;
    }

    public ConfigCallbacks getConfigCallbacks() {
        return configCallbacks;
    }

    public GameDataCallbacks getGameDataCallbacks() {
        return gameDataCallbacks;
    }

    public PlayerDataCallbacks getPlayerDataCallbacks() {
        return playerDataCallbacks;
    }

    public UserDataCallbacks getUserDataCallbacks() {
        return userDataCallbacks;
    }

    public LoginCallbacks getLoginCallbacks() {
        return loginCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return packagesCallbacks;
    }

    public ImageCallbacks getImageCallbacks() {
        return imageCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public PermissionCallbacks getPermissionCallbacks() {
        return permissionCallbacks;
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        return deepLinkCallbacks;
    }
}
