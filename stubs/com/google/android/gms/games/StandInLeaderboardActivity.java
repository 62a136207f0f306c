// Stand-in for the Play Games leaderboard screen (Google Play games services, not served here):
// a plain screen naming the leaderboard and the last score the stand-in recorded for it.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInLeaderboardActivity extends Activity {
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_LEADERBOARD_ID);
        TextView text = new TextView(this);
        text.setText("Leaderboard " + id + " (stand-in), score: " + Games.Leaderboards.getSubmittedScore(id));
        setContentView(text);
    }
}
