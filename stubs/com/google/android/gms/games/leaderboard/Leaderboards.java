// Stand-in for Play services' Leaderboards API (Google Play games services, not served here):
// submitted scores are recorded per leaderboard (only for a connected client) so that tests can
// read them; getLeaderboardIntent opens StandInLeaderboardActivity.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.StandInLeaderboardActivity;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

    public interface SubmitScoreResult extends Result {
    }

    public interface LoadPlayerScoreResult extends Result {
    }

    private final Map<String, Long> scores = new HashMap<>();

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        final Status status = statusFor(client);
        if (status.isSuccess()) {
            synchronized (this) {
                // Keeps the last score; Play services keeps the player's best for each time span.
                scores.put(leaderboardId, score);
            }
        }
        return new PendingResult<SubmitScoreResult>(() -> status);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId,
            int timeSpan, int collection) {
        final Status status = statusFor(client);
        return new PendingResult<LoadPlayerScoreResult>(() -> status);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        Intent intent = new Intent(client.getContext(), StandInLeaderboardActivity.class);
        intent.putExtra(StandInLeaderboardActivity.EXTRA_LEADERBOARD_ID, leaderboardId);
        return intent;
    }

    /** Stand-in only: the last score submitted to a leaderboard, or null. */
    public synchronized Long getSubmittedScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }

    public synchronized void clear() {
        scores.clear();
    }

    private static Status statusFor(GoogleApiClient client) {
        return Games.isConnected(client) ? new Status() : new Status(ConnectionResult.SIGN_IN_REQUIRED, "client not connected");
    }
}
