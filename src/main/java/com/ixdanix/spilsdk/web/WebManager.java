package com.ixdanix.spilsdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Opens the web pages: daily bonus, splash screen and help center.
 */
public class WebManager {
    private static WebManager mInstance;
    private final Context context;

    private WebManager(Context context) {
        // The application context is kept when there is one, so the singleton holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context matters only on the first call; later calls get the same instance whatever they
     * pass.
     */
    public static synchronized WebManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebManager(context);
        }
        return mInstance;
    }

    /** A dailyBonus or splashScreen answer: "show" opens its page, "notAvailable" tells the game. */
    public void processResponseEvent(ResponseEvent responseEvent) {
        // Any name other than dailyBonus is handled as a splash screen.
        boolean dailyBonus = responseEvent.getName().equalsIgnoreCase("dailyBonus");
        // Matching ignores case and surrounding spaces, so " Show " counts as show; a null action
        // matches nothing.
        String action = responseEvent.getAction() == null ? "" : responseEvent.getAction().toLowerCase().trim();
        String url = responseEvent.getData().optString("url", null);
        if (action.equals("show") && url != null) {
            // The whole data object becomes the page's event data, so the bridge also keeps the
            // page hidden until pageLoaded().
            openWebView(context, url, dailyBonus ? "dailyBonus" : "splashScreen", responseEvent.getData().toString());
        } else if (action.equals("show")) {
            LoggingUtil.e("No url in " + responseEvent);
            if (dailyBonus) {
                SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
            } else {
                SpilSdk.getInstance(context).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
            }
        } else if (action.equals("notavailable")) {
            if (dailyBonus) {
                SpilSdk.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            } else {
                SpilSdk.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
            }
        } else {
            // Other actions are only logged; the game hears nothing.
            LoggingUtil.w("Ignoring web page response: " + responseEvent);
        }
    }

    /** The game activity's orientation ("portrait" or "landscape"), read by WebViewActivity. */
    public static String webViewActivityOrientation;

    /** Sets webViewActivityOrientation from the game activity's (SpilSdk's context) orientation. */
    public static void setWebViewActivityOrientation(Context context) {
        Context game = SpilSdk.getInstance(context).getContext();
        // Any orientation other than landscape, including undefined, counts as portrait.
        webViewActivityOrientation = (game != null ? game : context).getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    /**
     * Opens WebViewActivity on a page, in the game's orientation. The event name ("dailyBonus",
     * "splashScreen", "liveEvent", "tieredEvent", "moreApps", ...) picks the game callbacks; the
     * event data (JSON, may be null) is what the page reads through SpilAndroidBridge.
     */
    public static void openWebView(Context context, String url, String eventName, String eventData) {
        // This is set before the activity starts, so WebViewActivity reads the orientation the
        // game has now.
        setWebViewActivityOrientation(context);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventData", eventData);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void requestDailyBonus() {
        Event event = new Event(context);
        event.setName("requestDailyBonus");
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    public void requestSplashScreen(String type) {
        Event event = new Event(context);
        event.setName("requestSplashScreen");
        // Without a type, the event carries no type field.
        if (type != null) {
            event.addCustomData("type", type);
        }
        SpilSdk.getInstance(context).trackEvent(event, null);
    }

    /** Opens the config's help center page with the player's email as its "email" parameter. */
    public void showZendeskWebViewHelpCenter(String email) {
        String url = SpilConfigManager.getInstance(context).spil.helpCenterUrl;
        if (url == null) {
            LoggingUtil.e("No helpCenterUrl in the game config");
            return;
        }
        // appendQueryParameter encodes the email; a null email opens the page without the
        // parameter.
        if (email != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("email", email).build().toString();
        }
        // With null event data, the bridge shows this page at once, with no spinner.
        openWebView(context, url, "helpCenter", null);
    }
}
