// Stand-in for an Audience Network SDK internal settings check (an ad service, not rebuilt): b()
// says whether AdView adds its debug overlay, which here is when the app is debuggable.
package com.facebook.ads.internal.l;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class a {
    public static boolean b(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
