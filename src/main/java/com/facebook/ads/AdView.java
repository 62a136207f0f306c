/*
 * Hosts a banner ad inside a RelativeLayout. The constructor rejects a null or interstitial size,
 * builds a DisplayAdController, and registers an anonymous adapter through which the controller
 * reports back. That adapter swaps each presented view in as the only child, resizes it, and
 * forwards click, load, error and impression events to the app's AdListener. When a.b holds for
 * the context, it also attaches a long-press overlay. loadAd and loadAdFromBid feed requests to
 * the controller, window visibility is passed on to it, configuration changes re-run the resize,
 * and destroy tears down the controller, overlay and children. Most methods check whether SafeDK
 * reports the SDK enabled for com.facebook.ads, return early or a default when it is not, and
 * otherwise time their body between startMeasure and stopMeasure.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.l.a;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.protocol.d;
import com.facebook.ads.internal.protocol.e;
import com.facebook.ads.internal.protocol.f;
import com.facebook.ads.internal.protocol.g;
import com.facebook.ads.internal.view.b.c;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Ad view for displaying banner ads
 */
public class AdView extends RelativeLayout implements Ad {

    /**
     * Set in the static initializer only when the SDK is enabled at class load; otherwise it stays
     * null, and that null is what the constructor hands to DisplayAdController.
     */
    private static d sharedConfig = null;

    private String placementId;

    /**
     * The view currently presented as this layout's only child; null until the controller first
     * presents a view, and null again after destroy.
     */
    private View adContainer;

    /**
     * Null until setAdListener is called; every callback checks it before firing.
     */
    private AdListener adListener;

    /**
     * The internal form of the size given to the constructor, used with displayMetrics whenever a
     * container is resized.
     */
    private e adSize;

    /**
     * Null when the constructor skipped setup because the SDK was disabled, and after destroy;
     * every use checks for null, so loads, refresh and visibility calls then do nothing.
     */
    private DisplayAdController displayAdController;

    /**
     * Captured once at construction and reused for every resize, including those after
     * configuration changes.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Turns true on the first request and is never reset in this class, so it decides whether
     * requestAd starts or reloads; volatile makes the write visible to other threads.
     */
    private volatile boolean loadInitiated;

    /**
     * A new one is created each time a view is presented while a.b holds for the context, and it
     * is detached from the container in destroy.
     */
    private c overlay;

    static {
        // The shared config is read only when the SDK is enabled at class load, with the read
        // timed between startMeasure and stopMeasure.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.facebook.ads")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;-><clinit>()V");
            sharedConfig = d.a;
            stats.stopMeasure("Lcom/facebook/ads/AdView;-><clinit>()V");
        }
    }

    /**
     * Java evaluates logConstructorCall() before the delegated constructor runs, so the log line
     * comes first; the stopMeasure here closes the timing that startMeasureIfSDKEnabled opens in
     * the private constructor.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        this(context, placementId, adSize, logConstructorCall());
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/ads/AdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");
    }

    // Logs the constructor call before delegating to the measuring constructor.
    private static StartTimeStats logConstructorCall() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * When startMeasureIfSDKEnabled returns false, no field is set and no controller exists, so
     * every later call finds displayAdController null and the view stays inert. Otherwise it
     * validates the size, stores metrics, size and id, and wires a banner controller to this view.
     */
    private AdView(Context context, String placementId, AdSize adSize, StartTimeStats stats) {
        super(context);
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V");

        if (DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/AdView;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/facebook/ads/AdSize;)V")) {
            // Checked before any field is set, so a rejected size throws without leaving a
            // half-built controller.
            if (adSize == null || adSize == AdSize.INTERSTITIAL) {
                throw new IllegalArgumentException("adSize");
            } else {
                this.displayMetrics = getContext().getResources().getDisplayMetrics();
                this.adSize = adSize.toInternalAdSize();
                this.placementId = placementId;
                f format = g.a(this.adSize);
                // Placement type is fixed to BANNER, and the static shared config is passed in,
                // which is null if the SDK was disabled at class load.
                this.displayAdController = new DisplayAdController(context, placementId, format, AdPlacementType.BANNER, adSize.toInternalAdSize(), sharedConfig, 1, false);
                // Callbacks reach fields through the static accessors, so when the SDK is disabled
                // getAdListener returns null and no listener event fires.
                this.displayAdController.a(new com.facebook.ads.internal.adapters.a() {
                    @Override
                    public void a() {
                        if (AdView.getAdListener(AdView.this) != null) {
                            AdView.getAdListener(AdView.this).onAdClicked(AdView.this);
                        }
                    }

                    @Override
                    public void a(View view) {
                        if (view == null) {
                            // Throws before any state changes, so the previously presented
                            // container stays attached.
                            throw new IllegalStateException("Cannot present null view");
                        }
                        AdView.setAdContainer(AdView.this, view);
                        // Clearing first keeps the previous ad from staying beside the new one.
                        AdView.this.removeAllViews();
                        View container = AdView.getAdContainer(AdView.this);
                        if (container != null) {
                            AdView.this.addView(container);
                        }
                        // Only banner views (view.b.a) are resized here, while onConfigurationChanged
                        // resizes any non-null container.
                        if (AdView.getAdContainer(AdView.this) instanceof com.facebook.ads.internal.view.b.a) {
                            g.a(AdView.getDisplayMetrics(AdView.this), AdView.getAdContainer(AdView.this), AdView.getInternalAdSize(AdView.this));
                        }
                        if (AdView.getAdListener(AdView.this) != null) {
                            AdView.getAdListener(AdView.this).onAdLoaded(AdView.this);
                        }
                        // Overlay setup runs only when a.b reports true for this context; each
                        // presentation gets a new c, given the placement id and the app package
                        // name.
                        if (com.facebook.ads.internal.l.a.b(AdView.this.getContext())) {
                            AdView.setOverlay(AdView.this, new c());
                            AdView.getAdOverlay(AdView.this).a(placementId);
                            AdView.getAdOverlay(AdView.this).b(AdView.this.getContext().getPackageName());
                            // The controller's a() can be null, so its value reaches the overlay
                            // only when present.
                            if (AdView.getDisplayAdController(AdView.this).a() != null) {
                                AdView.getAdOverlay(AdView.this).a(AdView.getDisplayAdController(AdView.this).a().a());
                            }
                            if (AdView.getAdContainer(AdView.this) instanceof com.facebook.ads.internal.view.b.a) {
                                AdView.getAdOverlay(AdView.this).a(((com.facebook.ads.internal.view.b.a) AdView.getAdContainer(AdView.this)).getViewabilityChecker());
                            }
                            // A long press sizes the overlay to the container's width and height
                            // at that moment, then toggles its a() state; returning true marks the
                            // press as handled.
                            AdView.getAdContainer(AdView.this).setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    AdView.getAdOverlay(AdView.this).setBounds(0, 0, AdView.getAdContainer(AdView.this).getWidth(), AdView.getAdContainer(AdView.this).getHeight());
                                    AdView.getAdOverlay(AdView.this).a(!AdView.getAdOverlay(AdView.this).a());
                                    return true;
                                }
                            });
                            // View.getOverlay draws the overlay above the container's content
                            // without adding it to the layout hierarchy.
                            AdView.getAdContainer(AdView.this).getOverlay().add(AdView.getAdOverlay(AdView.this));
                        }
                    }

                    @Override
                    public void a(AdAdapter adAdapter) {
                        if (AdView.getDisplayAdController(AdView.this) != null) {
                            AdView.getDisplayAdController(AdView.this).b();
                        }
                    }

                    @Override
                    public void a(com.facebook.ads.internal.protocol.a error) {
                        if (AdView.getAdListener(AdView.this) != null) {
                            AdView.getAdListener(AdView.this).onError(AdView.this, AdError.getAdErrorFromWrapper(error));
                        }
                    }

                    @Override
                    public void b() {
                        if (AdView.getAdListener(AdView.this) != null) {
                            AdView.getAdListener(AdView.this).onLoggingImpression(AdView.this);
                        }
                    }
                });
            }
        }
    }

    // Accessors used by the ad listener; each one is measured by SafeDK.
    static View setAdContainer(AdView view, View container) {
        // When disabled, the field is left unchanged and a new View on SafeDK's application
        // context is returned; otherwise the container is stored and also returned.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Landroid/view/View;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Landroid/view/View;)Landroid/view/View;");
        view.adContainer = container;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Landroid/view/View;)Landroid/view/View;");
        return container;
    }

    static AdListener getAdListener(AdView view) {
        // Returns null both when no listener is set and when the SDK is disabled, so callers must
        // null-check either way.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/AdListener;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/AdListener;");
        AdListener listener = view.adListener;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/AdListener;");
        return listener;
    }

    static c setOverlay(AdView view, c overlay) {
        // Stores and returns the overlay; when disabled, the field is untouched and
        // DexBridge.generateEmptyObject supplies the return value.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Lcom/facebook/ads/internal/view/b/c;)Lcom/facebook/ads/internal/view/b/c;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (c) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/view/b/c;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Lcom/facebook/ads/internal/view/b/c;)Lcom/facebook/ads/internal/view/b/c;");
        view.overlay = overlay;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->a(Lcom/facebook/ads/AdView;Lcom/facebook/ads/internal/view/b/c;)Lcom/facebook/ads/internal/view/b/c;");
        return overlay;
    }

    /**
     * Shared by loadAd and loadAdFromBid. If the controller is null, both branches are skipped, so
     * requests after destroy or after a disabled construction are dropped. Example: loadAd then
     * loadAdFromBid("x") calls a(null), then b("x").
     */
    private void requestAd(String bid) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->a(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->a(Ljava/lang/String;)V");
        // The first request goes through a(bid) and sets loadInitiated; every later request,
        // including reloads after refresh, goes through b(bid). A null bid means a plain load, a
        // non-null one a bid load.
        if (!this.loadInitiated && this.displayAdController != null) {
            this.displayAdController.a(bid);
            this.loadInitiated = true;
        } else if (this.displayAdController != null) {
            this.displayAdController.b(bid);
        }
        stats.stopMeasure("Lcom/facebook/ads/AdView;->a(Ljava/lang/String;)V");
    }

    static DisplayAdController getDisplayAdController(AdView view) {
        // Null when disabled or after destroy; the adapter callback relies on that check before
        // calling b().
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->b(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/DisplayAdController;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->b(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/DisplayAdController;");
        DisplayAdController controller = view.displayAdController;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->b(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/DisplayAdController;");
        return controller;
    }

    static View getAdContainer(AdView view) {
        // Returns null before the first presentation and after destroy; when disabled it returns a
        // new View on SafeDK's application context instead of the field.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->c(Lcom/facebook/ads/AdView;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->c(Lcom/facebook/ads/AdView;)Landroid/view/View;");
        View container = view.adContainer;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->c(Lcom/facebook/ads/AdView;)Landroid/view/View;");
        return container;
    }

    static DisplayMetrics getDisplayMetrics(AdView view) {
        // Returns the metrics captured at construction, or a DexBridge-generated DisplayMetrics
        // when disabled.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->d(Lcom/facebook/ads/AdView;)Landroid/util/DisplayMetrics;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (DisplayMetrics) DexBridge.generateEmptyObject("Landroid/util/DisplayMetrics;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->d(Lcom/facebook/ads/AdView;)Landroid/util/DisplayMetrics;");
        DisplayMetrics metrics = view.displayMetrics;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->d(Lcom/facebook/ads/AdView;)Landroid/util/DisplayMetrics;");
        return metrics;
    }

    static e getInternalAdSize(AdView view) {
        // Returns the size stored by the constructor, which the presentation callback pairs with
        // the metrics to resize banner containers.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->e(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/protocol/e;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (e) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/protocol/e;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->e(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/protocol/e;");
        e size = view.adSize;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->e(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/protocol/e;");
        return size;
    }

    static c getAdOverlay(AdView view) {
        // Returns the overlay made at the last presentation, or null if none was made.
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->f(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/view/b/c;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (c) DexBridge.generateEmptyObject("Lcom/facebook/ads/internal/view/b/c;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->f(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/view/b/c;");
        c result = view.overlay;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->f(Lcom/facebook/ads/AdView;)Lcom/facebook/ads/internal/view/b/c;");
        return result;
    }

    @Override
    public void destroy() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->destroy()V");
        if (this.displayAdController != null) {
            this.displayAdController.b(true);
            this.displayAdController = null;
        }
        // Repeats the a.b check made when the overlay was attached; overlay.b() runs before the
        // overlay is removed from the container's ViewOverlay.
        if (this.overlay != null && a.b(getContext())) {
            this.overlay.b();
            this.adContainer.getOverlay().remove(this.overlay);
        }
        removeAllViews();
        this.adContainer = null;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->destroy()V");
    }

    /**
     * Delegates to the controller's f(); does nothing after destroy or when construction skipped
     * setup.
     */
    public void disableAutoRefresh() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->disableAutoRefresh()V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->disableAutoRefresh()V");

        if (this.displayAdController != null) {
            this.displayAdController.f();
        }
        stats.stopMeasure("Lcom/facebook/ads/AdView;->disableAutoRefresh()V");
    }

    @Override
    public String getPlacementId() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->getPlacementId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->getPlacementId()Ljava/lang/String;");
        String id = this.placementId;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->getPlacementId()Ljava/lang/String;");
        return id;
    }

    @Override
    public void loadAd() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->loadAd()V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->loadAd()V");
        requestAd(null);
        stats.stopMeasure("Lcom/facebook/ads/AdView;->loadAd()V");
    }

    @Override
    public void loadAdFromBid(String bid) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->loadAdFromBid(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->loadAdFromBid(Ljava/lang/String;)V");
        requestAd(bid);
        stats.stopMeasure("Lcom/facebook/ads/AdView;->loadAdFromBid(Ljava/lang/String;)V");
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            super.onConfigurationChanged(configuration);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        super.onConfigurationChanged(configuration);
        if (this.adContainer != null) {
            g.a(this.displayMetrics, this.adContainer, this.adSize);
        }
        stats.stopMeasure("Lcom/facebook/ads/AdView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->onWindowVisibilityChanged(I)V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            super.onWindowVisibilityChanged(visibility);
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads", "Lcom/facebook/ads/AdView;->onWindowVisibilityChanged(I)V");
        super.onWindowVisibilityChanged(visibility);
        if (this.displayAdController != null) {
            // View.INVISIBLE calls neither method.
            if (visibility == View.VISIBLE) {
                this.displayAdController.e();
            } else if (visibility == View.GONE) {
                this.displayAdController.d();
            }
        }
        stats.stopMeasure("Lcom/facebook/ads/AdView;->onWindowVisibilityChanged(I)V");
    }

    /**
     * The listener can be set, replaced or cleared at any time, even after loadAd, because each
     * callback reads the field when its event fires.
     */
    public void setAdListener(AdListener listener) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/AdView;->setAdListener(Lcom/facebook/ads/AdListener;)V");
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook.ads",
                "Lcom/facebook/ads/AdView;->setAdListener(Lcom/facebook/ads/AdListener;)V");
        this.adListener = listener;
        stats.stopMeasure("Lcom/facebook/ads/AdView;->setAdListener(Lcom/facebook/ads/AdListener;)V");
    }
}
