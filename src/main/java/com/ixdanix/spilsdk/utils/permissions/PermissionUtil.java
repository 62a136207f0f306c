package com.ixdanix.spilsdk.utils.permissions;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Asks for the app's dangerous permissions, with a rationale dialog first, and reports the answers.
 */
public class PermissionUtil {

    /** A permission's rationale (shown before asking) and deny rationale (shown when refused). */
    public static class PermissionRationaleTemp {
        public String rationale;
        public String denyRationale;
    }

    public static void requestAllDangerousPermissions(Activity activity, boolean showRationale, boolean showDenyRationale, boolean fromAir) {
    }

    public static void requestPermissions(Activity activity, HashMap<String, PermissionRationaleTemp> permissions, boolean showRationale, boolean showDenyRationale, boolean fromAir) {
    }

    public static void requestPermission(Activity activity, String permission, String rationale, String denyRationale) {
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }
}
