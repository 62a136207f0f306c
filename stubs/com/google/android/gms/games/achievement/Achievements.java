// Stand-in for Play services' Achievements API (Google Play games services, not served here):
// unlock, increment and reveal are recorded (only for a connected client) so that tests can
// read them; getAchievementsIntent opens StandInAchievementsActivity.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.StandInAchievementsActivity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new LinkedHashSet<>();
    private final Set<String> revealed = new LinkedHashSet<>();
    private final Map<String, Integer> steps = new HashMap<>();

    public synchronized void unlock(GoogleApiClient client, String id) {
        if (Games.isConnected(client)) {
            unlocked.add(id);
        }
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        if (Games.isConnected(client)) {
            // Sums without limit; Play services stops at the achievement's total steps.
            steps.merge(id, numSteps, Integer::sum);
        }
    }

    public synchronized void reveal(GoogleApiClient client, String id) {
        if (Games.isConnected(client)) {
            revealed.add(id);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), StandInAchievementsActivity.class);
    }

    /** Stand-in only: the ids unlocked so far, in order. */
    public synchronized Set<String> getUnlocked() {
        return new LinkedHashSet<>(unlocked);
    }

    /** Stand-in only: the ids revealed so far, in order. */
    public synchronized Set<String> getRevealed() {
        return new LinkedHashSet<>(revealed);
    }

    /** Stand-in only: the steps added to an incremental achievement so far (0 if none). */
    public synchronized int getSteps(String id) {
        return steps.getOrDefault(id, 0);
    }

    public synchronized void clear() {
        unlocked.clear();
        revealed.clear();
        steps.clear();
    }
}
