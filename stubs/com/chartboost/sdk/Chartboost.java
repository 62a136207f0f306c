// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): once started with an app id
// and signature, caching a location succeeds; showing a cached ad reports display and close to the
// delegate (a rewarded video completes with the reward the app's dashboard sets). Before the
// start, caching fails with SESSION_NOT_STARTED.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static String appId;
    private static ChartboostDelegate delegate;
    /**
     * A fixed reward of 1 stands in here, where Chartboost passes the amount set on its dashboard.
     */
    private static final int DASHBOARD_REWARD = 1;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();
    private static final Set<String> cachedMoreApps = new HashSet<>();

    /**
     * Only the id is kept; the signature is never checked here.
     */
    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
    }

    public static void onCreate(Activity activity) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(String location) {
        if (cache(cachedInterstitials, location) == null && delegate != null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        }
    }

    public static void cacheRewardedVideo(String location) {
        if (cache(cachedRewardedVideos, location) == null && delegate != null) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        }
    }

    public static void cacheMoreApps(String location) {
        if (cache(cachedMoreApps, location) == null && delegate != null) {
            delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        }
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    /**
     * Both display and close fire at once here, with nothing on screen, where Chartboost reports
     * the close after the user dismisses the ad.
     */
    public static void showInterstitial(String location) {
        if (cachedInterstitials.remove(location) && delegate != null) {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        } else if (delegate != null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void showRewardedVideo(String location) {
        if (cachedRewardedVideos.remove(location) && delegate != null) {
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, DASHBOARD_REWARD);
            delegate.didDismissRewardedVideo(location);
        } else if (delegate != null) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    public static void showMoreApps(String location) {
        if (!cachedMoreApps.remove(location) && delegate != null) {
            delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
        }
    }

    private static String cache(Set<String> cached, String location) {
        if (appId == null) {
            return null;
        }
        cached.add(location);
        return location;
    }
}
