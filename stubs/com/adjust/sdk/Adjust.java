// Stand-in for the Adjust attribution SDK (not served): records the session's pause and resume
// and the deep links handed to it.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static boolean resumed;
    private static final List<Uri> deepLinks = new ArrayList<>();

    public static void onResume() {
        Log.d("Adjust", "session resumed");
        resumed = true;
    }

    public static void onPause() {
        Log.d("Adjust", "session paused");
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        Log.d("Adjust", "deep link " + url);
        deepLinks.add(url);
    }

    public static synchronized List<Uri> getDeepLinks() {
        return new ArrayList<>(deepLinks);
    }
}
