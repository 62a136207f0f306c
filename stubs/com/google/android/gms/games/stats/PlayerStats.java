// Stand-in for Play services' PlayerStats (Google Play games services, not served here): the
// stats of a player without play history; only toString is read.
package com.google.android.gms.games.stats;

public class PlayerStats {
    @Override
    public String toString() {
        return "PlayerStats{stand-in, no play history}";
    }
}
