package com.ixdanix.spilsdk.web;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Opens the web pages: daily bonus, splash screen and help center.
 */
public class WebManager {
    private static WebManager mInstance;
    private final Context context;

    private WebManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WebManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WebManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }
    /** The game activity's orientation ("portrait" or "landscape"), read by WebViewActivity. */
    public static String webViewActivityOrientation;

    public void requestDailyBonus() {
    }


    public void requestSplashScreen(String type) {
    }


    public void showZendeskWebViewHelpCenter(String email) {
    }

}
