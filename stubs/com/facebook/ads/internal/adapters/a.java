// Stand-in for the Audience Network SDK's internal adapter listener (an ad service, not rebuilt):
// what DisplayAdController tells AdView.
package com.facebook.ads.internal.adapters;

import android.view.View;

public interface a {
    /** An adapter has loaded an ad. */
    void a(AdAdapter adapter);

    /** The ad's view is ready to be shown. */
    void a(View view);

    /** The load failed. */
    void a(com.facebook.ads.internal.protocol.a error);

    /** The ad was clicked. */
    void a();

    /** The ad was seen. */
    void b();
}
