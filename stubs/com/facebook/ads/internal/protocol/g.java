// Stand-in for the Audience Network SDK's internal size helper (an ad service, not rebuilt):
// picks the ad format for a size, and sizes an ad view to it.
package com.facebook.ads.internal.protocol;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class g {
    public static f a(e size) {
        return size == e.RECTANGLE_250 ? f.RECTANGLE : f.BANNER;
    }

    public static void a(DisplayMetrics metrics, View view, e size) {
        int width = toPixels(metrics, size.widthDp);
        int height = toPixels(metrics, size.heightDp);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    private static int toPixels(DisplayMetrics metrics, int dp) {
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(dp * metrics.density);
    }
}
