// Stand-in for Play services' player Stats API (Google Play games services, not served here):
// loadPlayerStats answers at once with a PlayerStats of a player without play history, or a
// failed status when the client is not connected.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public class Stats {

    public interface LoadPlayerStatsResult extends Result {
        PlayerStats getPlayerStats();
    }

    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        final boolean connected = Games.isConnected(client);
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
            @Override
            public PlayerStats getPlayerStats() {
                return connected ? new PlayerStats() : null;
            }

            @Override
            public Status getStatus() {
                return connected ? new Status() : new Status(ConnectionResult.SIGN_IN_REQUIRED, "client not connected");
            }
        });
    }
}
