/*
 * Submits and reads Google Play Games leaderboard scores through static helpers, and opens a
 * leaderboard's screen. updatePlayerScore and loadPlayerScore each get a PendingResult and
 * register a callback that ignores the result, so callers get no success or score value back.
 * Unlike the achievement helpers, none of these methods catch exceptions, and none switch to the
 * UI thread.
 */
package com.ixdanix.spilsdk.google.playgames.leaderboards;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class LeaderboardsManager
{
	/**
	 * Request code for the leaderboard screen, kept distinct from the achievements code 6668 so
	 * onActivityResult can tell the two apart.
	 */
	private static final int REQUEST_LEADERBOARD = 6667;

		public static void updatePlayerScore(GoogleApiClient googleApiClient , String leaderboardId, int score)
		{
			PendingResult<Leaderboards.SubmitScoreResult> pendingResult =
					Games.Leaderboards.submitScoreImmediate(googleApiClient, leaderboardId, score);

			// The callback body is empty, so neither a failed nor a successful submission is
			// reported or logged.
			pendingResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
				@Override
				public void onResult(@NonNull Leaderboards.SubmitScoreResult submitScoreResult)
				{

				}
			});

		}

		public static void showLeaderboard(GoogleApiClient googleApiClient , String leaderboardId, Activity activity)
		{
			// The intent is built and started in one step, so an exception from
			// getLeaderboardIntent reaches the caller.
			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, leaderboardId), REQUEST_LEADERBOARD);
		}


	public static void loadPlayerScore( GoogleApiClient googleApiClient, String leaderboardId , int timeSpan, boolean socialCollection)
	{
		// 1 selects the social collection, 0 the public one
		int leaderboardCollection = socialCollection ? 1 : 0;
		// timeSpan is passed through as is, so callers must supply one of the Games API time span
		// values.
		PendingResult<Leaderboards.LoadPlayerScoreResult> pendingResult = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, leaderboardId, timeSpan, leaderboardCollection);

		pendingResult.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult)
			{

			}
		});

	}
}
