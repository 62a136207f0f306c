package com.ixdanix.spilsdk.google.dynamiclinks;

import android.content.Context;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Hands the links the game is opened with to Adjust and tells the game about them.
 */
public class DeepLinkManager {

    public static void requestAdjustDynamicLink(Context context, Uri uri) {
        // Null or empty links stop here, before Adjust or the game hears of them.
        if (uri == null || uri.toString().isEmpty()) {
            return;
        }
        LoggingUtil.d("Received deep link: " + uri);
        // Adjust is told first, then the game.
        Adjust.appWillOpenUrl(uri, context);
        SpilSdk.getInstance(context).getDeepLinkCallbacks().deepLinkReceived(uri.toString());
    }
}
