/*
 * Wraps one GoogleApiClient for Play Games sign-in, and passes leaderboard, achievement and stats
 * calls to helper managers only while that client is connected. The host gets the shared instance
 * and calls setup() once to build the client. It then forwards its activity's onStart, onStop and
 * onActivityResult here. Connection callbacks implemented by this class drive the flow: success
 * goes to succeedSignIn, and a failure is either resolved by launching the resolution activity or
 * reported. Results reach SpilSdk's Play Games callbacks through notifyListener. Several flags and
 * a cancellation counter kept in SharedPreferences decide whether a failed automatic sign-in may
 * show sign-in UI.
 */
package com.ixdanix.spilsdk.google.playgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.google.playgames.achievements.AchievementManager;
import com.ixdanix.spilsdk.google.playgames.leaderboards.LeaderboardsManager;
import com.ixdanix.spilsdk.google.playgames.stats.StatsManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class PlayGameServicesManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Process-wide singleton; the context given on the first getInstance call is kept for its
     * whole lifetime.
     */
    private static PlayGameServicesManager mInstance = null;
    /**
     * Activity from the latest onStart, used to launch resolutions and dialogs; onStop sets it to
     * null.
     */
    private Activity activity;
    private Context context;
    /**
     * Last failed connection result, kept so that a later user-initiated sign-in can resolve it
     * instead of starting a fresh connect.
     */
    private ConnectionResult mConnectionResult = null;
    private SignInFailureReason mSignInFailureReason = null;
    private GoogleApiClient mGoogleApiClient;
    private GoogleApiClient.Builder mGoogleApiClientBuilder;
    private boolean mSetupDone = false;
    /**
     * True from a connect request until success, a reported failure, a cancellation or onStop.
     * Duplicate user sign-ins are rejected while it is set, and activity results that arrive while
     * it is clear are ignored.
     */
    private boolean mConnecting = false;
    /**
     * Set while a resolution activity is in flight, so that a second one is not launched before
     * onActivityResult clears it.
     */
    private boolean mExpectingResolution = false;
    private boolean mSignInCancelled = false;
    /**
     * When false, onStart does not connect and only reports failure; signOut, a cancelled
     * resolution and giveUp all clear it.
     */
    private boolean mConnectOnStart = true;
    private boolean mUserInitiatedSignIn = false;
    private boolean mShowErrorDialogs = true;
    /**
     * Automatic, non-user-initiated sign-ins may show resolution UI only while the stored
     * cancellation count is below this limit.
     */
    private int mMaxAutoSignInAttempts = DEFAULT_MAX_SIGN_IN_ATTEMPTS;

    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 9002;
    private static final int DEFAULT_MAX_SIGN_IN_ATTEMPTS = 3;

    private PlayGameServicesManager(Context context)
    {
        this.context = context;
    }

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static PlayGameServicesManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new PlayGameServicesManager(context);
        }

        return mInstance;
    }

    /**
     * Must run before onStart, because onStart and connect only call connect() when the client
     * exists. A second call only logs an error.
     */
    public void setup()
    {
        if (mSetupDone)
        {
            LoggingUtil.e("GameHelper: you cannot call GameHelper.setup() more than once!");
        }
        else
        {
            if (null == mGoogleApiClientBuilder)
            {
                // No builder has been prepared yet, so create one.
                createApiClientBuilder();
            }

            // The builder is used once and then dropped, so the client built here is the only one
            // this instance will ever have.
            mGoogleApiClient = mGoogleApiClientBuilder.build();
            mGoogleApiClientBuilder = null;
            mSetupDone = true;
        }
    }

    /**
     * Call from the host activity's onStart so that a fresh Activity reference is stored before
     * any resolution or dialog needs it.
     */
    public void onStart(Activity act)
    {
        activity = act;
        if (mConnectOnStart)
        {
            // Skips a redundant connect when the client is still connected, for example after a
            // quick stop and start.
            if (null != mGoogleApiClient && mGoogleApiClient.isConnected())
            {
                LoggingUtil.w("PlayGameServicesManager client already connected on onStart()");
            }
            else
            {
                mConnecting = true;
                if (null != mGoogleApiClient)
                {
                    mGoogleApiClient.connect();
                }
            }
        }
        else
        {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread. After 1000 ms the SDK is told that sign-in failed,
            // because no connection will be tried.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyListener(false);
                }
            }, 1000);
        }
    }

    /**
     * Besides disconnecting, clearing mConnecting makes any later onActivityResult return early,
     * and clearing the activity makes resolveConnectionResult skip launching UI.
     */
    public void onStop()
    {
        if (null != mGoogleApiClient)
        {
            if(mGoogleApiClient.isConnected())
            {
                mGoogleApiClient.disconnect();
            }
        }

        mConnecting = false;
        mExpectingResolution = false;
        activity = null;
    }

    /**
     * This and the facade methods below do nothing, with no callback, unless the client is
     * connected. Those that take an activity pass the one from the latest onStart.
     */
    public void loadPlayerScore(String leaderboardId, int timeSpan, boolean isSocial)
    {
        LoggingUtil.v("Called PlayGameServicesManager.loadPlayerScore(String leaderboardId, int timeSpan, boolean isSocial)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            LeaderboardsManager.loadPlayerScore(mGoogleApiClient, leaderboardId, timeSpan, isSocial);
        }
    }

    public void checkPlayerStats()
    {
        LoggingUtil.v("Called PlayGameServicesManager.checkPlayerStats()");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            StatsManager.sendPlayerStats(mGoogleApiClient);
        }
    }

    public void showLeaderboard(String leaderboardId)
    {
        LoggingUtil.v("Called PlayGameServicesManager.showLeaderboard(String leaderboardId)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            LeaderboardsManager.showLeaderboard(mGoogleApiClient, leaderboardId, activity);
        }
    }

    public void updatePlayerScore(String leaderboardId, int score)
    {
        LoggingUtil.v("Called PlayGameServicesManager.updatePlayerScore(String leaderboardId, int score)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            LeaderboardsManager.updatePlayerScore(mGoogleApiClient, leaderboardId, score);
        }
    }

    public void unlockAchievement(String achievementId)
    {
        LoggingUtil.v("Called PlayGameServicesManager.unlockAchievement(String achievementId)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            AchievementManager.unlockAchievement(mGoogleApiClient, achievementId, activity);
        }
    }

    public void unlockIncrementalAchievement(String achievementId, int steps)
    {
        LoggingUtil.v("Called PlayGameServicesManager.unlockIncrementalAchievement(String achievementId, int increment)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            AchievementManager.unlockIncrementalAchievement(mGoogleApiClient, achievementId, steps, activity);
        }
    }

    public void revealAchievement(String achievementId)
    {
        LoggingUtil.v("Called PlayGameServicesManager.revealAchievement(String achievementId)");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            AchievementManager.revealAchievement(mGoogleApiClient, achievementId, activity);
        }
    }

    public void showAchievements()
    {
        LoggingUtil.v("Called PlayGameServicesManager.showAchievements()");

        if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            AchievementManager.showAchievements(mGoogleApiClient, activity);
        }
    }


    /**
     * Reached through onConnected. It clears any stored failure and re-enables connect-on-start,
     * so the next onStart reconnects automatically.
     */
    private void succeedSignIn()
    {
        LoggingUtil.d("succeedSignIn");
        mSignInFailureReason = null;
        mConnectOnStart = true;
        mUserInitiatedSignIn = false;
        mConnecting = false;
        notifyListener(true);
    }

    /**
     * Registers this object as both the connection and the failure listener, so all callbacks
     * below come from this client.
     */
    private GoogleApiClient.Builder createApiClientBuilder()
    {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
        builder.addApi(Games.API);
        builder.addScope(Games.SCOPE_GAMES);

        // Casts the stored context to Activity, so getInstance must first have been given an
        // Activity, or this throws ClassCastException.
        builder.setViewForPopups(((Activity) context).findViewById(android.R.id.content));

        mGoogleApiClientBuilder = builder;
        return builder;
    }

    /**
     * Unlike onStart, this ignores mConnectOnStart and is used by the sign-in, retry and reconnect
     * paths.
     */
    private void connect()
    {
        if (null == mGoogleApiClient || !mGoogleApiClient.isConnected())
        {
            mConnecting = true;
            if (null != mGoogleApiClient)
            {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Resetting the stored cancellation count here gives later automatic sign-ins their full
     * budget again. Setting mUserInitiatedSignIn makes onConnectionFailed always try to resolve
     * during this attempt.
     */
    public void beginUserInitiatedSignIn()
    {
        // Remember that the user wants to sign in.
        resetSignInCancellations();
        mSignInCancelled = false;
        mConnectOnStart = true;

        if (null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            // nothing to do
            LoggingUtil.w("beginUserInitiatedSignIn() called when already connected. "
                    + "Calling listener directly to notify of success.");

            notifyListener(true);
            return;
        }
        else if (mConnecting)
        {
            LoggingUtil.w("beginUserInitiatedSignIn() called when already connecting. "
                    + "Be patient! You can only call this method after you get an onSignInSucceeded() or "
                    + "onSignInFailed() callback. Suggestion: disable the sign-in button on startup and also when "
                    + "it's clicked, and re-enable when you get the callback.");
            // ignore call (listener will get a callback when the connection process finishes)
            return;
        }

        LoggingUtil.d("Starting USER-INITIATED sign-in flow.");

        // If there is a sign-in error pending, try to resolve it;
        // otherwise start a new connection.
        mUserInitiatedSignIn = true;

        // A result kept by onConnectionFailed means the user can be taken straight to its
        // resolution UI instead of waiting for another failure.
        if (null != mConnectionResult)
        {
            LoggingUtil.d("continuing pending sign-in flow.");

            // We have a pending connection result from a previous failure, so start with that.
            mConnecting = true;
            resolveConnectionResult();
        }
        else
        {
            LoggingUtil.d("starting new sign-in flow.");

            // We don't have a pending connection result, so start anew.
            mConnecting = true;
            connect();
        }
    }

    /**
     * Needs mConnectionResult to be non-null; both callers make sure of this before calling.
     */
    private void resolveConnectionResult()
    {
        // Try to resolve the problem if we don't already have an intent already in progress:

        if (mExpectingResolution)
        {
            LoggingUtil.d("We're already expecting the result of a previous resolution.");
            return;
        }

        // After onStop there is no activity to launch the resolution from, so nothing is started.
        if (null == activity)
        {
            LoggingUtil.d("No need to resolve issue, activity does not exist anymore");
            return;
        }

        LoggingUtil.d("trying to resolve result: " + mConnectionResult);

        if (mConnectionResult.hasResolution())
        {
            // This problem can be fixed. So let's try to fix it.
            LoggingUtil.d("Result has resolution. Starting it.");

            try
            {
                // Launch the Activity necessary to resolve the error.
                mExpectingResolution = true;
                // The outcome comes back through the host activity's onActivityResult, which must
                // forward it to this class.
                mConnectionResult.startResolutionForResult(activity, RC_SIGN_IN);
            }
            catch (IntentSender.SendIntentException e)
            {
                // Try connecting again.
                LoggingUtil.w("SendIntentException, so connecting again.");
                // If the resolution intent cannot be sent, it falls back to a plain connect, which
                // may fail again and come back through onConnectionFailed.
                connect();
            }
        }
        else
        {
            LoggingUtil.w("result has no resolution. Giving up.");
            // It's not recoverable, so we can't resolve it.
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode()));
            // Cleared so that the next user sign-in starts a new connect instead of trying this
            // unresolvable result again.
            mConnectionResult = null;
        }
    }

    /**
     * Does nothing when not connected. Clearing mConnectOnStart keeps the next onStart from
     * connecting again until a user sign-in or setConnectOnStart(true).
     */
    public void signOut()
    {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            // Sign out and cleanup.
            Games.signOut(mGoogleApiClient);
            // Enter signed out state.
            mConnectOnStart = false;
            mConnecting = false;
            mGoogleApiClient.disconnect();
            SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signOutSuccessful();
        }
    }

    /**
     * Connected is treated as signed in; a client that is still connecting counts as not signed
     * in.
     */
    public boolean isSignedIn()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void setConnectOnStart(boolean connect)
    {
        mConnectOnStart = connect;
    }

    public SignInFailureReason getSignInError()
    {
        return mSignInFailureReason;
    }

    public boolean hasSignInError()
    {
        return mSignInFailureReason != null;
    }

    public boolean isConnecting()
    {
        return mConnecting;
    }

    public void setShowErrorDialogs(boolean show)
    {
        mShowErrorDialogs = show;
    }

    /**
     * The count is kept in SharedPreferences named after the package, so it survives restarts and
     * is shared by all callers in the app.
     */
    private int getSignInCancellations()
    {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getInt("SPIL_KEY_SIGN_IN_CANCELLATION", 0);
    }

    /**
     * Returns the new value. For example, a stored 2 is written as 3 and 3 is returned, which
     * makes later automatic failures stop resolving when the limit is 3.
     */
    private int incrementSignInCancellations()
    {
        int cancellations = getSignInCancellations();
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("SPIL_KEY_SIGN_IN_CANCELLATION", cancellations + 1);
        editor.apply();
        return cancellations + 1;
    }

    private void resetSignInCancellations()
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putInt("SPIL_KEY_SIGN_IN_CANCELLATION", 0);
        editor.apply();
    }

    /**
     * The request code is only used for logging, so any result that arrives while mConnecting is
     * true is handled as the sign-in resolution.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        LoggingUtil.d("req=" + ((requestCode == RC_SIGN_IN) ? "RC_RESOLVE" : String.valueOf(requestCode)) +
                ", resp=" + PlayGameServicesTools.activityResponseCodeToString(responseCode));

        // Cleared before the early return, so that a later resolveConnectionResult is not blocked
        // even when this result is ignored.
        mExpectingResolution = false;
        if (!mConnecting)
        {
            LoggingUtil.d("Ignoring because we are not connecting.");
            return;
        }

        // We're coming back from an activity that was launched to resolve a connection
        // problem. For example, the sign-in UI.
        if (responseCode == Activity.RESULT_OK)
        {
            // Ready to try to connect again.
            LoggingUtil.d("Resolution was RESULT_OK, so connecting current client again.");
            // RESULT_OK and RESULT_RECONNECT_REQUIRED both simply retry the connection; its
            // outcome comes back through onConnected or onConnectionFailed.
            connect();
        }
        else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
        {
            LoggingUtil.d("Resolution was RECONNECT_REQUIRED, so reconnecting.");
            connect();
        }
        else if (responseCode == Activity.RESULT_CANCELED)
        {
            // User cancelled.
            LoggingUtil.d("Got a cancellation result, so disconnecting.");
            // A cancel turns off automatic resolution for this session through mSignInCancelled,
            // and it also adds one to the stored count that limits automatic attempts across
            // restarts.
            mSignInCancelled = true;
            mConnectOnStart = false;
            mUserInitiatedSignIn = false;
            mSignInFailureReason = null; // cancelling is not a failure!
            mConnecting = false;
            if (null != mGoogleApiClient)
            {
                mGoogleApiClient.disconnect();
            }

            // Increment the counter of cancellations.
            int currCancellations = getSignInCancellations();
            int newCancellations = incrementSignInCancellations();
            LoggingUtil.d("# of cancellations " + currCancellations + " --> "
                    + newCancellations + ", max " + mMaxAutoSignInAttempts);

            notifyListener(false);
        }
        else
        {
            // Whatever the problem we were trying to solve, it was not solved.
            // So give up and show an error message.
            LoggingUtil.d("responseCode=" + PlayGameServicesTools.activityResponseCodeToString(responseCode) +
                    ", so giving up.");
            // Any other response code counts as a failed resolution. Both the service error code
            // and the activity response go into the failure reason.
            giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
        }
    }

    /**
     * The reason must be stored before showFailureDialog, which reads the field; with the order
     * swapped no dialog would show.
     */
    private void giveUp(SignInFailureReason reason)
    {
        mConnectOnStart = false;
        disconnect();
        mSignInFailureReason = reason;
        // For a misconfigured app, extra diagnostic details are logged through the tools class
        // before the dialog.
        if (reason.mActivityResultCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED)
        {
            // print debug info for the developer
            PlayGameServicesTools.printMisconfiguredDebugInfo(context);
        }
        showFailureDialog();
        mConnecting = false;
        notifyListener(false);
    }

    /**
     * Only logs a warning when already disconnected, so giveUp can call it whatever state the
     * client is in.
     */
    private void disconnect()
    {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected())
        {
            LoggingUtil.d("Disconnecting client.");
            mGoogleApiClient.disconnect();
        }
        else
        {
            LoggingUtil.w("disconnect() called when client was already disconnected.");
        }
    }

    /**
     * Shows the dialog on the stored activity only when a failure reason exists and dialogs are
     * enabled; otherwise it only logs.
     */
    private void showFailureDialog()
    {
        if (null != mSignInFailureReason)
        {
            int errorCode = mSignInFailureReason.getServiceErrorCode();
            int actResp = mSignInFailureReason.getActivityResultCode();
            if (mShowErrorDialogs)
            {
                PlayGameServicesTools.showFailureDialog(activity, actResp, errorCode);
            }
            else
            {
                LoggingUtil.d("Not showing error dialog because mShowErrorDialogs==false. " +
                        "Error was: " + mSignInFailureReason);
            }
        }
    }

    /**
     * When not connected this falls back to connect(), which only sets mConnecting if setup has
     * not built a client. A connected client is asked to reconnect instead.
     */
    public void reconnectClient()
    {
        if (null == mGoogleApiClient || !mGoogleApiClient.isConnected())
        {
            LoggingUtil.w("reconnectClient() called when client is not connected.");
            connect();
        }
        else
        {
            LoggingUtil.d("Reconnecting client.");
            mGoogleApiClient.reconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint)
    {
        succeedSignIn();
    }

    /**
     * Picks one rule in order: a user-initiated sign-in always resolves, an earlier cancel this
     * session never does, and otherwise the stored count must be below the limit. For example,
     * with a limit of 3, counts 0, 1 and 2 resolve and 3 does not.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result)
    {
        mConnectionResult = result;

        LoggingUtil.w("Connection failure:");
        LoggingUtil.w("   - code: " + PlayGameServicesTools.errorCodeToString(mConnectionResult.getErrorCode()));
        LoggingUtil.w("   - resolvable: " + mConnectionResult.hasResolution());
        LoggingUtil.w("   - details: " + mConnectionResult.toString());

        int cancellations = getSignInCancellations();
        boolean resolve = false;

        if (mUserInitiatedSignIn)
        {
            LoggingUtil.w("WILL resolve because user initiated sign-in.");
            resolve = true;
        }
        else if (mSignInCancelled)
        {
            LoggingUtil.w("WILL NOT resolve (user already cancelled once).");
            resolve = false;
        }
        else if (cancellations < mMaxAutoSignInAttempts)
        {
            LoggingUtil.w("WILL resolve because we have below the max# of attempts, "
                    + cancellations + " < " + mMaxAutoSignInAttempts);
            resolve = true;
        }
        else
        {
            LoggingUtil.w("Will NOT resolve; not user-initiated and max attempts reached: " +
                    cancellations + " >= " + mMaxAutoSignInAttempts);
            resolve = false;
        }

        // Failing here keeps mConnectionResult, so that a later beginUserInitiatedSignIn can
        // resume from it.
        if (!resolve)
        {
            // Wait until the user explicitly requests a sign-in.
            LoggingUtil.w("since we won't resolve, failing now.");
            mConnectionResult = result;
            mConnecting = false;
            // let the developer handle the error
            notifyListener(false);
            return;
        }

        // Resolve the connection result, which may show UI to address the problem
        // (e.g. the sign-in screen).
        resolveConnectionResult();
    }

    /**
     * The cause code is not used. The same dialog as in showFailureDialog is shown only if an
     * earlier failure reason is still stored, and no listener is notified.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
        if (null != mSignInFailureReason)
        {
            int errorCode = mSignInFailureReason.getServiceErrorCode();
            int actResp = mSignInFailureReason.getActivityResultCode();
            if (mShowErrorDialogs)
            {
                PlayGameServicesTools.showFailureDialog(activity, actResp, errorCode);
            }
            else
            {
                LoggingUtil.d("Not showing error dialog because mShowErrorDialogs==false. " +
                        "Error was: " + mSignInFailureReason);
            }
        }
    }

    /**
     * Every success or failure report goes through here to the SpilSdk callbacks. The log tells a
     * failure with a stored reason apart from one without, such as a cancel or an automatic
     * attempt that was not resolved.
     */
    private void notifyListener(boolean success)
    {
        LoggingUtil.d("Notifying LISTENER of sign-in " +
                (success ? "SUCCESS" :
                        mSignInFailureReason != null ? "FAILURE (error)" : "FAILURE (no error)"));


        if(success)
        {
            SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signInSuccessful();
        }
        else
        {
            SpilSdk.getInstance(context).getPlayGameServicesCallbacks().signInFailed();
        }
    }
}
