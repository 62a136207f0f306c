// Stand-in for Play services' Games entry point (Google Play games services, not served here;
// the service is not rebuilt): the games API and scope for the client builder, the
// achievements, leaderboards and stats parts, and sign-out. The parts record what they are
// asked to do so that tests and the host example can read it.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Stats Stats = new Stats();

    private static int signOuts;

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        synchronized (Games.class) {
            signOuts++;
        }
        return new PendingResult<>(new Status());
    }

    /** Stand-in only: how many times signOut was called since the last reset. */
    public static synchronized int getSignOutCount() {
        return signOuts;
    }

    /** Stand-in only: forgets the recorded achievements, scores and sign-outs. */
    public static void resetRecords() {
        Achievements.clear();
        Leaderboards.clear();
        synchronized (Games.class) {
            signOuts = 0;
        }
    }

    /** Stand-in only: the calls take effect only on a connected client, as a signed-in service would. */
    public static boolean isConnected(GoogleApiClient client) {
        return client != null && client.isConnected();
    }
}
