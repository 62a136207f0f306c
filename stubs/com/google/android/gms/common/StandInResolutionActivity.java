// Stand-in for the Play services screen that resolves a sign-in failure (Google Play services,
// not served here): a plain screen naming the error. It returns nothing by itself; the host
// (or a test) answers with a result that the game forwards to PlayGameServicesManager.
package com.google.android.gms.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInResolutionActivity extends Activity {
    public static final String EXTRA_ERROR_CODE = "errorCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Play Games sign-in (stand-in), error " + getIntent().getIntExtra(EXTRA_ERROR_CODE, -1));
        setContentView(text);
    }
}
