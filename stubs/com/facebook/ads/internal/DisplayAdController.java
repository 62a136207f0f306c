// Stand-in for the Audience Network SDK's DisplayAdController (an ad service, not rebuilt): a
// load with a placement id succeeds at once with a plain banner view; an empty placement id is an
// error. It keeps only what it acts on and never refreshes on its own.
package com.facebook.ads.internal;

import android.content.Context;

import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.a;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.protocol.d;
import com.facebook.ads.internal.protocol.e;
import com.facebook.ads.internal.protocol.f;

public class DisplayAdController {
    private final Context context;
    private final String placementId;
    private final f format;
    private a listener;
    private AdAdapter adapter;

    /** The placement type, size, setting, ad count and last flag are not used by the stand-in. */
    public DisplayAdController(Context context, String placementId, f format, AdPlacementType placementType,
            e size, d setting, int adCount, boolean flag) {
        this.context = context;
        this.placementId = placementId;
        this.format = format;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** The adapter of the ad loaded last, or null. */
    public AdAdapter a() {
        return adapter;
    }

    /** The first load; bid is null for a plain load. */
    public void a(String bid) {
        load();
    }

    /** Every later load; bid is null for a plain load. */
    public void b(String bid) {
        load();
    }

    private void load() {
        if (placementId == null || placementId.isEmpty()) {
            listener.a(new com.facebook.ads.internal.protocol.a("placement id is empty"));
            return;
        }
        // Succeeds without any network request, while the SDK asks its servers for an ad and may
        // report no fill.
        adapter = new AdAdapter(format);
        listener.a(adapter);
    }

    /** Shows the loaded ad: hands its banner view to the listener. */
    public void b() {
        com.facebook.ads.internal.view.b.a view = new com.facebook.ads.internal.view.b.a(context);
        view.setOnClickListener(v -> listener.a());
        listener.a(view);
        // Asked only now, so that the impression follows the load even when the view was shown
        // while the listener attached it.
        view.getViewabilityChecker().whenFirstShown(() -> listener.b());
    }

    /** Drops the loaded ad. */
    public void b(boolean destroyed) {
        adapter = null;
    }

    /** The ad's window was hidden; nothing to pause, as the stand-in never refreshes. */
    public void d() {
    }

    /** The ad's window was shown; nothing to resume, as the stand-in never refreshes. */
    public void e() {
    }

    /** Turns off auto refresh, which the stand-in never does anyway. */
    public void f() {
    }
}
