// Stand-in for the Play Games achievements screen (Google Play games services, not served
// here): a plain screen listing the achievements the stand-in has recorded as unlocked.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInAchievementsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Achievements (stand-in), unlocked: " + Games.Achievements.getUnlocked());
        setContentView(text);
    }
}
