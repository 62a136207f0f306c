/*
 * Asks for runtime permissions on API level 23 and up, optionally showing each permission's
 * rationale dialog first, and passes the answers to the game as JSON.
 * requestAllDangerousPermissions and requestPermission both build a map from permission to its
 * rationales and hand it to requestPermissions. That method stores the deny rationales in a static
 * map and chains the rationale dialogs before the system request. onRequestPermissionsResult,
 * which must be given the activity's result, reports every answer and shows the deny rationale of
 * each refused permission that has one.
 */
package com.ixdanix.spilsdk.utils.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.permissions.air.AIRPermissionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the app's dangerous permissions, with a rationale dialog first, and reports the answers.
 */
public class PermissionUtil {
    /**
     * The request code given to the system; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    public static final int REQUEST_CODE = 5123;

    /** Deny rationales of the permissions asked for, until their answer comes. */
    private static final HashMap<String, String> denyRationales = new HashMap<>();

    /** A permission's rationale (shown before asking) and deny rationale (shown when refused). */
    public static class PermissionRationaleTemp {
        /**
         * Shown before asking; null or empty means no dialog for this permission.
         */
        public String rationale;
        /**
         * Shown when the permission is refused; null or empty means none.
         */
        public String denyRationale;
    }

    /**
     * Asks for every dangerous permission the manifest declares that is not granted yet. The
     * booleans are those of requestPermissions.
     */
    public static void requestAllDangerousPermissions(Activity activity, boolean showRationale, boolean showDenyRationale, boolean closeAirActivity) {
        // The map gets blank rationales, so this path never shows a dialog, whatever the booleans
        // are.
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        // Below API level 23 nothing is collected, so requestPermissions returns at once.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                // An app that declares no permissions yields a null array, treated here as empty.
                for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
                    // Only dangerous permissions that are not granted yet are asked for.
                    if (isDangerous(packageManager, permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.put(permission, new PermissionRationaleTemp());
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package is normally found; on failure the map stays empty and
                // nothing is asked for.
                LoggingUtil.e("Could not read the app's permissions: " + e.getMessage());
            }
        }
        // Called even with an empty map, so closeAirActivity still closes the AIR activity.
        requestPermissions(activity, permissions, showRationale, showDenyRationale, closeAirActivity);
    }

    private static boolean isDangerous(PackageManager packageManager, String permission) {
        try {
            // The base protection level is masked out first, so a dangerous permission that also
            // carries extra flags still counts as dangerous.
            PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know counts as not dangerous and is skipped.
            return false;
        }
    }

    /**
     * Shows each permission's rationale in a dialog (when showRationale), then asks for them all;
     * with showDenyRationale a refused permission's deny rationale is shown. closeAirActivity: the
     * request comes from AIRPermissionActivity, which is closed when there is nothing to ask (the
     * answer closes it otherwise).
     */
    public static void requestPermissions(final Activity activity, final HashMap<String, PermissionRationaleTemp> permissions,
                                          boolean showRationale, boolean showDenyRationale, boolean closeAirActivity) {
        // With nothing to ask, or below API level 23, the AIR activity is closed here when the
        // request came from it.
        if (permissions.isEmpty() || Build.VERSION.SDK_INT < 23) {
            LoggingUtil.d("No permission to ask for");
            if (closeAirActivity) {
                AIRPermissionActivity.closeActivity();
            }
            return;
        }
        List<String> rationales = new ArrayList<>();
        // Map iteration order is not defined, so the rationale dialogs follow no fixed order.
        for (Map.Entry<String, PermissionRationaleTemp> entry : permissions.entrySet()) {
            PermissionRationaleTemp temp = entry.getValue();
            if (showRationale && temp.rationale != null && !temp.rationale.isEmpty()) {
                rationales.add(temp.rationale);
            }
            if (showDenyRationale && temp.denyRationale != null && !temp.denyRationale.isEmpty()) {
                // Kept in the static map until the answer arrives, where
                // onRequestPermissionsResult removes it.
                denyRationales.put(entry.getKey(), temp.denyRationale);
            }
        }
        // The system request covers every permission in the map, including those without a
        // rationale.
        showRationales(activity, rationales, permissions.keySet().toArray(new String[0]));
    }

    /** Shows the rationales one after another, then asks. */
    private static void showRationales(final Activity activity, final List<String> rationales, final String[] permissions) {
        // The end of the chain: once each rationale has been shown, the single system request is
        // made.
        if (rationales.isEmpty()) {
            LoggingUtil.d("Requesting permissions " + java.util.Arrays.toString(permissions));
            // The answer comes back to the activity with REQUEST_CODE and must be passed to
            // onRequestPermissionsResult.
            activity.requestPermissions(permissions, REQUEST_CODE);
            return;
        }
        // remove(0) shrinks the list, so each OK press shows the next rationale; not cancelable,
        // so OK is the only way on and the request cannot be skipped.
        new AlertDialog.Builder(activity)
                .setMessage(rationales.remove(0))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRationales(activity, rationales, permissions);
                    }
                })
                .show();
    }

    /** Asks for one permission from the game, with its rationale first. */
    public static void requestPermission(Activity activity, String permission, String rationale, String denyRationale) {
        // Both rationale flags are on for this path, so a non-empty rationale or deny rationale is
        // always used.
        PermissionRationaleTemp temp = new PermissionRationaleTemp();
        temp.rationale = rationale;
        temp.denyRationale = denyRationale;
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        permissions.put(permission, temp);
        // The last argument is false, so this path never closes the AIR activity.
        requestPermissions(activity, permissions, true, true, false);
    }

    /** Tells the game each answer; a refused permission's deny rationale is shown. */
    public static void onRequestPermissionsResult(final Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        JSONArray answers = new JSONArray();
        // Bounded by both arrays, so a shorter grantResults array cannot cause an out-of-bounds
        // read.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            try {
                answers.put(new JSONObject().put("permission", permissions[i]).put("granted", granted));
            } catch (JSONException e) {
                LoggingUtil.e("Could not add permission answer: " + e.getMessage());
            }
            // Removed whether granted or not, so a deny rationale is used at most once per
            // request.
            String denyRationale = denyRationales.remove(permissions[i]);
            // A dialog needs an activity; with any other context the refusal is only reported, not
            // explained.
            if (!granted && denyRationale != null && context instanceof Activity) {
                new AlertDialog.Builder(context)
                        .setMessage(denyRationale)
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the app's own page in system settings, where the user can
                                // grant the permission by hand.
                                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null)));
                            }
                        })
                        .setNegativeButton("Close", null)
                        .show();
            }
        }
        // Sent as "{}" if building the payload fails, so the game still gets a response.
        String payload = "{}";
        try {
            payload = new JSONObject().put("permissions", answers).toString();
        } catch (JSONException e) {
            LoggingUtil.e("Could not build permission response: " + e.getMessage());
        }
        // For example, a refused camera permission yields
        // {"permissions":[{"permission":"android.permission.CAMERA","granted":false}]}.
        SpilSdk.getInstance(context).getPermissionCallbacks().permissionResponse(payload);
    }
}
