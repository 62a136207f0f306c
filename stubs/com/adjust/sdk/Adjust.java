// Stand-in for the Adjust attribution SDK (not served): records the session's pause and resume
// and the deep links handed to it.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static boolean resumed;
    private static final List<Uri> deepLinks = new ArrayList<>();

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        deepLinks.add(url);
    }

    public static synchronized List<Uri> getDeepLinks() {
        return new ArrayList<>(deepLinks);
    }
}
