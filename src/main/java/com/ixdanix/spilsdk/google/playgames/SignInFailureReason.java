package com.ixdanix.spilsdk.google.playgames;

/**
 * Why a Play Games sign-in failed: the Play services error code and, when the failure came back
 * from an activity, that activity's result code.
 */
public class SignInFailureReason
{
    /**
     * Marks a failure that came from no activity. toString then leaves the activity part out.
     */
    public static final int NO_ACTIVITY_RESULT_CODE = -100;

    private final int mServiceErrorCode;
    public int mActivityResultCode;

    public SignInFailureReason(int serviceErrorCode)
    {
        this(serviceErrorCode, NO_ACTIVITY_RESULT_CODE);
    }

    public SignInFailureReason(int serviceErrorCode, int activityResultCode)
    {
        mServiceErrorCode = serviceErrorCode;
        mActivityResultCode = activityResultCode;
    }

    public int getServiceErrorCode()
    {
        return mServiceErrorCode;
    }

    public int getActivityResultCode()
    {
        return mActivityResultCode;
    }

    @Override
    public String toString()
    {
        // For example "SignInFailureReason(serviceErrorCode: SIGN_IN_REQUIRED (4))" when there is
        // no activity result.
        String text = "SignInFailureReason(serviceErrorCode: " + PlayGameServicesTools.errorCodeToString(mServiceErrorCode);
        if (mActivityResultCode != NO_ACTIVITY_RESULT_CODE)
        {
            text += ", activityResultCode: " + PlayGameServicesTools.activityResponseCodeToString(mActivityResultCode);
        }
        return text + ")";
    }
}
