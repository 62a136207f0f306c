// Stand-in for the Audience Network SDK's internal banner view (an ad service, not rebuilt): a
// plain view that tells its viewability checker whether it is shown, that is attached to a window
// with itself and every parent visible. The window's own visibility is left out: Robolectric keeps
// a shown activity's window GONE.
package com.facebook.ads.internal.view.b;

import android.content.Context;
import android.view.View;

public class a extends View {
    private final ViewabilityChecker viewabilityChecker = new ViewabilityChecker();

    public a(Context context) {
        super(context);
    }

    public ViewabilityChecker getViewabilityChecker() {
        return viewabilityChecker;
    }

    /** Called on attach and whenever this view's or a parent's visibility changes. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        viewabilityChecker.setShown(isAttachedToWindow() && isShown());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewabilityChecker.setShown(false);
    }
}
