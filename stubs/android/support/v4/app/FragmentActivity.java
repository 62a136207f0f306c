// Stand-in for the support library's FragmentActivity (not served): a platform Activity whose
// support fragment manager is the platform's fragment manager.
package android.support.v4.app;

import android.app.Activity;

@SuppressWarnings("deprecation")
public class FragmentActivity extends Activity {
    /**
     * Makes a new wrapper on every call, while the support library returns the same manager for an
     * activity.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
