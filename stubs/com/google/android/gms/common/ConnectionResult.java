// Stand-in for Play services' ConnectionResult (Google Play services, not served here): the
// outcome of a failed GoogleApiClient.connect, with an error code and, when the failure can be
// fixed by the user, a resolution that opens StandInResolutionActivity.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INVALID_ACCOUNT = 5;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int SERVICE_INVALID = 9;
    public static final int DEVELOPER_ERROR = 10;
    public static final int LICENSE_CHECK_FAILED = 11;
    public static final int CANCELED = 13;
    public static final int TIMEOUT = 14;
    public static final int INTERRUPTED = 15;
    public static final int API_UNAVAILABLE = 16;
    public static final int SIGN_IN_FAILED = 17;
    public static final int SERVICE_UPDATING = 18;

    private final int errorCode;
    private final boolean resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, false);
    }

    /** Stand-in only: a failure whose resolution, when started, opens StandInResolutionActivity. */
    public ConnectionResult(int errorCode, boolean hasResolution) {
        this.errorCode = errorCode;
        this.resolution = hasResolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution;
    }

    /** Starts StandInResolutionActivity for a result; the host forwards that result back. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Without a resolution this stub throws; Play services' version starts nothing and
        // returns.
        if (!resolution) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        Intent intent = new Intent(activity, StandInResolutionActivity.class);
        intent.putExtra(StandInResolutionActivity.EXTRA_ERROR_CODE, errorCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", hasResolution=" + resolution + "}";
    }
}
