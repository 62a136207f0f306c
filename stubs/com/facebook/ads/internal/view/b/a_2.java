// Stand-in for the Audience Network SDK's internal banner view (an ad service, not rebuilt): a
// plain view that tells its viewability checker whenever it is shown or hidden.
package com.facebook.ads.internal.view.b;

import android.content.Context;
import android.view.View;

public class a_2 extends View {
    private final ViewabilityChecker viewabilityChecker = new ViewabilityChecker();

    public a_2(Context context) {
        super(context);
    }

    public ViewabilityChecker getViewabilityChecker() {
        return viewabilityChecker;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        viewabilityChecker.setShown(isVisible);
    }
}
