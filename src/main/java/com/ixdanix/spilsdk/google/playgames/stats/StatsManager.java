/*
 * Requests the signed-in player's Play Games statistics and writes the outcome to the SDK log.
 * sendPlayerStats chains three static wrappers: one reads Games.Stats, one calls loadPlayerStats
 * on it, and one attaches an anonymous ResultCallback to the returned PendingResult. Each wrapper
 * that touches the games SDK first asks DexBridge.isSDKEnabled and returns early when it reports
 * the SDK off, and the next wrapper accepts that result, so a disabled SDK turns the whole request
 * into a no-op. Calls that do run are bracketed by StartTimeStats start and stop measurements
 * under the same signature string that is logged.
 */
package com.ixdanix.spilsdk.google.playgames.stats;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class StatsManager {

	// Guarded wrappers that log, measure and skip the Play Games calls when that SDK is disabled
	public static void safedk_PendingResult_setResultCallback_0a980a96f2fd77f4ec07da893c8b27b5(PendingResult pendingResult,
			ResultCallback callback) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/PendingResult;->setResultCallback(Lcom/google/android/gms/common/api/ResultCallback;)V");
		// A null PendingResult is what the loadPlayerStats wrapper returns while the games SDK is
		// disabled, so this return ends the chain quietly in that case.
		if (pendingResult == null) {
			return;
		}
		pendingResult.setResultCallback(callback);
	}

	public static PendingResult safedk_Stats_loadPlayerStats_a0d0c24782f87e32821a2fa70087f76c(Stats stats,
			GoogleApiClient googleApiClient, boolean forceReload) {
		Logger.d("PlayGamesServices|SafeDK: Call> Lcom/google/android/gms/games/stats/Stats;->loadPlayerStats(Lcom/google/android/gms/common/api/GoogleApiClient;Z)Lcom/google/android/gms/common/api/PendingResult;");
		// The enabled check comes before any use of stats, so the null Stats that the getter
		// returns while the SDK is off is never dereferenced.
		if (!DexBridge.isSDKEnabled("com.google.android.gms.games")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		// startMeasure takes the SDK package plus the call signature while stopMeasure takes only
		// the signature, so both signature strings must match for the pair to line up.
		instance.startMeasure("com.google.android.gms.games",
				"Lcom/google/android/gms/games/stats/Stats;->loadPlayerStats(Lcom/google/android/gms/common/api/GoogleApiClient;Z)Lcom/google/android/gms/common/api/PendingResult;");
		// forceReload is passed straight through; sendPlayerStats passes false, so Play Games may
		// answer from cached data instead of forcing a reload.
		PendingResult<Stats.LoadPlayerStatsResult> result = stats.loadPlayerStats(googleApiClient, forceReload);
		instance.stopMeasure("Lcom/google/android/gms/games/stats/Stats;->loadPlayerStats(Lcom/google/android/gms/common/api/GoogleApiClient;Z)Lcom/google/android/gms/common/api/PendingResult;");
		return result;
	}

	public static Stats safedk_getSField_Stats_Stats_76f65b64ff251a88df8e7f84c51fdff3() {
		Logger.d("PlayGamesServices|SafeDK: SField> Lcom/google/android/gms/games/Games;->Stats:Lcom/google/android/gms/games/stats/Stats;");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.games")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.android.gms.games",
				"Lcom/google/android/gms/games/Games;->Stats:Lcom/google/android/gms/games/stats/Stats;");
		// Only the read of the static Games.Stats entry point falls between the start and stop
		// measurements.
		Stats stats = Games.Stats;
		instance.stopMeasure("Lcom/google/android/gms/games/Games;->Stats:Lcom/google/android/gms/games/stats/Stats;");
		return stats;
	}

	/**
	 * Send a request to receive Player Stats in a callback.
	 *
	 * @param googleApiClient current Google API client
	 */
	public static void sendPlayerStats(GoogleApiClient googleApiClient) {
		// Load the signed in player stats
		PendingResult<Stats.LoadPlayerStatsResult> playerStatsResult = safedk_Stats_loadPlayerStats_a0d0c24782f87e32821a2fa70087f76c(
				safedk_getSField_Stats_Stats_76f65b64ff251a88df8e7f84c51fdff3(), googleApiClient, false);
		// Handle the callback.
		safedk_PendingResult_setResultCallback_0a980a96f2fd77f4ec07da893c8b27b5(playerStatsResult, new ResultCallback<Stats.LoadPlayerStatsResult>() {
			// Reads the PlayerStats from a load result, returning null without touching the result
			// while the games SDK is disabled; onResult checks for that null before logging.
			public PlayerStats safedk_Stats$LoadPlayerStatsResult_getPlayerStats_4d2acde869605f48cbfc6aa4773ba7dd(Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
				Logger.d("PlayGamesServices|SafeDK: Call> Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getPlayerStats()Lcom/google/android/gms/games/stats/PlayerStats;");
				if (!DexBridge.isSDKEnabled("com.google.android.gms.games")) {
					return null;
				}
				StartTimeStats instance = StartTimeStats.getInstance();
				instance.startMeasure("com.google.android.gms.games",
						"Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getPlayerStats()Lcom/google/android/gms/games/stats/PlayerStats;");
				PlayerStats playerStats = loadPlayerStatsResult.getPlayerStats();
				instance.stopMeasure("Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getPlayerStats()Lcom/google/android/gms/games/stats/PlayerStats;");
				return playerStats;
			}

			public Status safedk_Stats$LoadPlayerStatsResult_getStatus_1f417b56c6c21968746d4bd63ad7a34d(Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
				Logger.d("PlayGamesServices|SafeDK: Call> Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
				if (!DexBridge.isSDKEnabled("com.google.android.gms.games")) {
					// When the SDK is disabled the caller gets a placeholder Status from
					// DexBridge.generateEmptyObject instead of null, so onResult still has an
					// object to pass to the success check.
					return (Status) DexBridge.generateEmptyObject("Lcom/google/android/gms/common/api/Status;");
				}
				StartTimeStats instance = StartTimeStats.getInstance();
				instance.startMeasure("com.google.android.gms.games",
						"Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
				Status status = loadPlayerStatsResult.getStatus();
				instance.stopMeasure("Lcom/google/android/gms/games/stats/Stats$LoadPlayerStatsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
				return status;
			}

			public String safedk_Status_getStatusMessage_1a34e1954f41accc0a211a147b8f7bc1(Status status) {
				Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/Status;->getStatusMessage()Ljava/lang/String;");
				// A null Status yields a DexBridge placeholder string, which is then concatenated
				// into the failure log message.
				if (status == null) {
					return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
				}
				return status.getStatusMessage();
			}

			public boolean safedk_Status_isSuccess_baae84728e81334d1bc13b7b0aa7448c(Status status) {
				Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/Status;->isSuccess()Z");
				// Treating a null Status as failure sends onResult down its logging branch instead
				// of reading player stats.
				if (status == null) {
					return false;
				}
				return status.isSuccess();
			}

			// Runs when the load completes: on success it logs the PlayerStats' toString output,
			// and on failure it logs the status message. Either way the result is only logged, and
			// nothing reaches the caller of sendPlayerStats.
			@Override
			public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
				Status status = safedk_Stats$LoadPlayerStatsResult_getStatus_1f417b56c6c21968746d4bd63ad7a34d(loadPlayerStatsResult);
				if (safedk_Status_isSuccess_baae84728e81334d1bc13b7b0aa7448c(status)) {
					PlayerStats playerStats = safedk_Stats$LoadPlayerStatsResult_getPlayerStats_4d2acde869605f48cbfc6aa4773ba7dd(loadPlayerStatsResult);
					if (playerStats != null) {
						LoggingUtil.d(playerStats.toString());
					}
				} else {
					LoggingUtil.d("Failed to fetch Stats Data status: " + safedk_Status_getStatusMessage_1a34e1954f41accc0a211a147b8f7bc1(status));
				}
			}
		});
	}
}
