// Stand-in for the support library's MultiDex (not served): on API 21 and later the platform
// loads every dex file itself, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

/**
 * Does nothing on every API level; the library's install loads the secondary dex files below API
 * 21.
 */
public class MultiDex {
    public static void install(Context context) {
    }
}
