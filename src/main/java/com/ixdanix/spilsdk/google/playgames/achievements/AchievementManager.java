/*
 * Wraps Google Play Games achievement calls in static helpers that take a connected
 * GoogleApiClient and an Activity. The unlock, increment and reveal helpers post their Games call
 * to the activity's UI thread. showAchievements instead opens the achievements screen at once on
 * the calling thread. Every helper catches and prints exceptions rather than passing them to the
 * caller.
 */
package com.ixdanix.spilsdk.google.playgames.achievements;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class AchievementManager
{
	/**
	 * Request code given to startActivityForResult, so the activity's onActivityResult can tell
	 * this screen apart from the leaderboard screen (6667).
	 */
	private static final int REQUEST_ACHIEVEMENTS = 6668;

	public static void unlockAchievement(final GoogleApiClient googleApiClient , final String achievementId, Activity activity )
	{
		try
		{
			// The try only covers posting the Runnable, so an exception thrown later by unlock
			// inside run, on the UI thread, is not caught here.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Games.Achievements.unlock(googleApiClient, achievementId);
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public static void unlockIncrementalAchievement(final GoogleApiClient googleApiClient , final String achievementId, final int stepSize, Activity activity )
	{
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// stepSize goes through unchanged, so a stepSize of 3 moves the player's
					// progress forward by 3 steps.
					Games.Achievements.increment(googleApiClient, achievementId, stepSize);
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public static void revealAchievement(final GoogleApiClient googleApiClient , final String achievementId , Activity activity)
	{
		try
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Games.Achievements.reveal(googleApiClient, achievementId);
				}
			});
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public static void showAchievements(GoogleApiClient googleApiClient , Activity activity)
	{
		try
		{
			Intent achievementsIntent = Games.Achievements.getAchievementsIntent(googleApiClient);
			activity.startActivityForResult(achievementsIntent , REQUEST_ACHIEVEMENTS);
		}
		catch (Exception e) {

			e.printStackTrace();
		}
	}

}
