/*
 * Turns Play Games activity result codes and Play services connection error codes into readable
 * names that keep the number, logs the manifest details the Play Console setup must match when
 * Play Games reports the app as misconfigured, and shows an alert for a failed sign-in. All
 * methods are static and share no state beyond the meta-data key. The two converters feed the
 * others: showFailureDialog uses them for its log line and default message, and
 * SignInFailureReason.toString uses them to print its codes.
 */
package com.ixdanix.spilsdk.google.playgames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Names for Play Games result and error codes, and the help shown or logged when sign-in fails.
 */
public class PlayGameServicesTools
{
    /**
     * Meta-data key read from the manifest's application element; the same string names the value
     * in the logged help.
     */
    private static final String APP_ID_META_DATA = "com.google.android.gms.games.APP_ID";

    /**
     * Each known code maps to its constant's name and the number is appended, so
     * Activity.RESULT_OK (-1) gives "RESULT_OK (-1)". Any other code, such as
     * SignInFailureReason.NO_ACTIVITY_RESULT_CODE, gives "unknown activity result (n)".
     */
    public static String activityResponseCodeToString(int code)
    {
        String name;
        switch (code)
        {
            case Activity.RESULT_OK: name = "RESULT_OK"; break;
            case Activity.RESULT_CANCELED: name = "RESULT_CANCELED"; break;
            case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED: name = "RESULT_RECONNECT_REQUIRED"; break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: name = "RESULT_SIGN_IN_FAILED"; break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED: name = "RESULT_LICENSE_FAILED"; break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED: name = "RESULT_APP_MISCONFIGURED"; break;
            case GamesActivityResultCodes.RESULT_LEFT_ROOM: name = "RESULT_LEFT_ROOM"; break;
            case GamesActivityResultCodes.RESULT_NETWORK_FAILURE: name = "RESULT_NETWORK_FAILURE"; break;
            default: name = "unknown activity result";
        }
        // The code is always appended, so even an unnamed result shows which value arrived.
        return name + " (" + code + ")";
    }

    /**
     * Same shape for ConnectionResult codes: ConnectionResult.SUCCESS (0) gives "SUCCESS (0)", and
     * an unlisted code gives "unknown error (n)".
     */
    public static String errorCodeToString(int code)
    {
        String name;
        switch (code)
        {
            case ConnectionResult.SUCCESS: name = "SUCCESS"; break;
            case ConnectionResult.SERVICE_MISSING: name = "SERVICE_MISSING"; break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: name = "SERVICE_VERSION_UPDATE_REQUIRED"; break;
            case ConnectionResult.SERVICE_DISABLED: name = "SERVICE_DISABLED"; break;
            case ConnectionResult.SIGN_IN_REQUIRED: name = "SIGN_IN_REQUIRED"; break;
            case ConnectionResult.INVALID_ACCOUNT: name = "INVALID_ACCOUNT"; break;
            case ConnectionResult.RESOLUTION_REQUIRED: name = "RESOLUTION_REQUIRED"; break;
            case ConnectionResult.NETWORK_ERROR: name = "NETWORK_ERROR"; break;
            case ConnectionResult.INTERNAL_ERROR: name = "INTERNAL_ERROR"; break;
            case ConnectionResult.SERVICE_INVALID: name = "SERVICE_INVALID"; break;
            case ConnectionResult.DEVELOPER_ERROR: name = "DEVELOPER_ERROR"; break;
            case ConnectionResult.LICENSE_CHECK_FAILED: name = "LICENSE_CHECK_FAILED"; break;
            case ConnectionResult.CANCELED: name = "CANCELED"; break;
            case ConnectionResult.TIMEOUT: name = "TIMEOUT"; break;
            case ConnectionResult.INTERRUPTED: name = "INTERRUPTED"; break;
            case ConnectionResult.API_UNAVAILABLE: name = "API_UNAVAILABLE"; break;
            case ConnectionResult.SIGN_IN_FAILED: name = "SIGN_IN_FAILED"; break;
            case ConnectionResult.SERVICE_UPDATING: name = "SERVICE_UPDATING"; break;
            default: name = "unknown error";
        }
        return name + " (" + code + ")";
    }

    /**
     * Logs what the Play Console setup has to match: the package name and the games app id
     * declared in the manifest's meta-data.
     */
    public static void printMisconfiguredDebugInfo(Context context)
    {
        // Logged before the context check, so the heading appears even when nothing more can be
        // read.
        LoggingUtil.w("Play Games reports this app as misconfigured. Check the game's setup in the Play Console:");
        // Without a context neither the package name nor the manifest can be read, so only this
        // line follows the heading.
        if (context == null)
        {
            LoggingUtil.w("   - no context to read the app's details from");
            return;
        }
        LoggingUtil.w("   - package name: " + context.getPackageName());
        String appId = null;
        try
        {
            // GET_META_DATA is what fills info.metaData; without the flag metaData is null and the
            // app id would always be reported missing.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get plus String.valueOf accepts the value whatever type the manifest gave it, where
            // Bundle.getString would give null for a value Android stored as a number.
            if (metaData != null && metaData.get(APP_ID_META_DATA) != null)
            {
                appId = String.valueOf(metaData.get(APP_ID_META_DATA));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LoggingUtil.w("   - could not read the manifest: " + e.getMessage());
        }
        // Reached after a failed lookup too, in which case the id is reported as missing from the
        // manifest.
        LoggingUtil.w("   - " + APP_ID_META_DATA + ": " + (appId == null ? "missing from the manifest" : appId));
    }

    /**
     * Shows an alert naming the sign-in failure. Does nothing without a live activity.
     */
    public static void showFailureDialog(Activity activity, int activityResultCode, int errorCode)
    {
        // The codes still reach the log when there is no activity or it is finishing, so the
        // failure is never silent.
        if (activity == null || activity.isFinishing())
        {
            LoggingUtil.w("No activity to show the Play Games failure dialog on: "
                    + activityResponseCodeToString(activityResultCode) + ", " + errorCodeToString(errorCode));
            return;
        }

        String message;
        // The activity result picks the text first; only results other than the three recognised
        // ones fall back to the error code, e.g. RESULT_CANCELED with SIGN_IN_REQUIRED gives
        // "Could not sign in to Play Games: SIGN_IN_REQUIRED (4).".
        switch (activityResultCode)
        {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                message = "This game is not set up correctly for Play Games services (RESULT_APP_MISCONFIGURED).";
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                message = "Signing in to Play Games failed (RESULT_SIGN_IN_FAILED).";
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                message = "This game's licence could not be verified (RESULT_LICENSE_FAILED).";
                break;
            default:
                message = "Could not sign in to Play Games: " + errorCodeToString(errorCode) + ".";
        }

        // The OK button has no listener, so it only dismisses. The method does not switch threads,
        // so it has to be called on the activity's UI thread.
        new AlertDialog.Builder(activity)
                .setTitle("Play Games")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
