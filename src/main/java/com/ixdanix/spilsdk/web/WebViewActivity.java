/*
 * Shows a full-screen, transparent WebView page for one SDK feature (splash screen, daily bonus,
 * live event, tiered event or more apps), chosen by the lowercased "eventName" extra, and reports
 * its opening, load errors and closing to the matching SpilSdk callbacks. onCreate reads the
 * extras, fires the open callback, builds the WebView with a JavascriptBridge and loads the
 * "webViewUrl" extra. The WebViewClient turns a main-frame load failure into an error callback, a
 * tracked "error" event and finish, and onDestroy fires the close callback. The static activity
 * and relativeLayout fields hold the live instance and its root layout from onCreate until
 * onDestroy, and the spinner methods add and remove loading views in that layout on the UI thread.
 */
package com.ixdanix.spilsdk.web;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdEvents;
import com.ixdanix.spilsdk.ads.spil.SpilMoreAppsManager;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import unnamed.j;

public class WebViewActivity extends Activity {


    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the screen is created and
     * after it is destroyed. A later onCreate overwrites it, so only the most recently created
     * instance is reachable.
     */
    private static WebViewActivity activity;
    /**
     * Lowercased, trimmed feature key that picks the branch in every switch below. The default ""
     * matches no case, so no callback fires for a missing or unknown name.
     */
    private String eventName = "";
    private WebView webView;
    private String TAG = "WebViewActivity";
    public ProgressBar progressBar;
    public RelativeLayout.LayoutParams plp;
    /**
     * Created only when a URL extra is present. openNewPage dereferences it, so it must not be
     * called on a screen opened without a URL.
     */
    public JavascriptBridge javascriptBridge;
    /**
     * Root view for the WebView and both spinner kinds. It is static so the spinner runnables can
     * reach it, and onDestroy sets it back to null.
     */
    public static RelativeLayout relativeLayout;
    public j spinnerLoading;

    /**
     * Returns the live instance or null. Callers must check for null, because the screen may be
     * closed or not yet created.
     */
    public static WebViewActivity getActivity() {
        return activity;
    }

    /**
     * Logs the call and returns the intent's extras. For a null intent it returns the object built
     * by DexBridge.generateEmptyObject for Bundle instead of dereferencing null.
     */
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    /**
     * Posts the removal to the UI thread, so it may be called from any thread.
     */
    public void hideSpinner() {
        LoggingUtil.v("Called AdCallbacks.hideSpinner()");
        LoggingUtil.d("Hiding spinner!!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each spinner view is removed from the layout and its field reset to null. The
                // show methods only build a new view when their field is null, so without this
                // reset a later show call would do nothing.
                if (spinnerLoading != null) {
                    spinnerLoading.setVisibility(View.GONE);
                    if (relativeLayout != null)
                        relativeLayout.removeView(spinnerLoading);
                    spinnerLoading = null;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    if (relativeLayout != null)
                        relativeLayout.removeView(progressBar);
                    progressBar = null;
                }
                // Runs on every call, even when no spinner was showing.
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only the exact strings "portrait" and "landscape" lock orientation, and each still
            // follows the sensor within that axis. Any other value, including "Portrait", leaves
            // the orientation unchanged.
            if (WebManager.webViewActivityOrientation != null) {
                if (WebManager.webViewActivityOrientation.equals("portrait")) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (WebManager.webViewActivityOrientation.equals("landscape")) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Immersive sticky mode hides the status and navigation bars while the layout extends
        // under them. A swipe shows the bars only briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        LoggingUtil.v("Called WebViewActivity.onCreate(Bundle savedInstanceState)");

        // Published before the callbacks below run, so listeners that call getActivity during the
        // open callback already get this instance.
        activity = this;

        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        Bundle extras = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());

        if (extras != null) {
            // For example, " DailyBonus " becomes "dailybonus" and matches the daily bonus case. A
            // missing key gives "" and falls through to default.
            eventName = extras.getString("eventName", "").toLowerCase().trim();
            try {
                // Check if this webview is for Splash Screen, Daily Bonus, Live Events, Tiered Events or More Apps
                switch (eventName) {
                    case "splashscreen":
                        SpilSdk.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
                        break;
                    case "dailybonus":
                        SpilSdk.getInstance(this).getDailyBonusCallbacks().dailyBonusOpen();
                        break;
                    case "liveevent":
                        SpilSdk.getInstance(this).getLiveEventCallbacks().liveEventStageOpen();
                        break;
                    case "tieredevent":
                        SpilSdk.getInstance(this).getTieredEventCallbacks().tieredEventProgressOpen();
                        break;
                    case "moreapps":
                        // More apps is reported as an ad start plus a display event, whereas the
                        // other features get a single open callback.
                        SpilSdk.getInstance(this).getAdCallbacks().AdStart();
                        AdEvents.moreAppsDidDisplay(this);
                        break;
                    default:
                        break;
                }

                // Without a URL no WebView is created, the open callback has still fired, and the
                // screen stays up with an empty layout.
                String url = extras.getString("webViewUrl", null);

                if (url != null) {
                    webView = new WebView(this);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebViewClient(){

                        @Override
                        public void onPageFinished(WebView view, String url)
                        {

                            webView.setBackgroundColor(Color.TRANSPARENT);

                        }
                    });

                    RelativeLayout.LayoutParams pLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(pLayout);
                    webView.clearHistory();
                    // Scripts must be enabled for the page to call the bridge registered as
                    // "SpilAndroidBridge" below.
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Remote inspection of the page's content is turned on only when debug mode is
                    // enabled and the platform is KitKat or newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SpilConfigManager.getInstance(this).isDebugModeEnabled()) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    // KitKat and newer draw the WebView with a hardware layer, while older
                    // versions use a software layer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // The bridge receives this activity, the WebView and the full extras. It is
                    // registered before loadUrl so that the loaded page already sees the injected
                    // object.
                    javascriptBridge = new JavascriptBridge(this, webView, extras);
                    webView.addJavascriptInterface(javascriptBridge, "SpilAndroidBridge");

                    relativeLayout.addView(webView, pLayout);

                    webView.setWebViewClient(new WebViewClient() {
                        // Replaces the client above, so the background is reset here too.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webView.setBackgroundColor(Color.TRANSPARENT);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // Only the page itself failing closes the screen, not one of its images or scripts.
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            LoggingUtil.d("WebView Failed to load with status message:" + error.toString());
                            // Maps the feature to its load-error callback. For more apps it also
                            // clears the manager's current object and disables more apps, so the
                            // same failing offer is not kept for reuse.
                            switch (eventName) {
                                case "splashscreen":
                                    SpilSdk.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    break;
                                case "dailybonus":
                                    SpilSdk.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "liveevent":
                                    SpilSdk.getInstance(activity).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventLoadError);
                                    break;
                                case "tieredevent":
                                    SpilSdk.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;
                                case "moreapps":
                                    SpilSdk.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                                    SpilMoreAppsManager.getInstance().spilMoreAppsObject = null;
                                    SpilMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                                default:
                                    break;
                            }
                            // The tracked event carries type "webview" and action "show". Its
                            // message includes the request URL on Lollipop or newer and adds the
                            // error description on Marshmallow or newer.
                            Event event = new Event(activity);
                            event.setName("error");
                            event.addCustomData("type", "webview");
                            event.addCustomData("action", "show");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + error.getDescription());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString());
                            }
                            SpilSdk.getInstance(activity).trackEvent(event, null);
                            if (activity != null) {
                                // finish leads to onDestroy, so after the error callback the
                                // listener also receives the matching closed callback. For more
                                // apps, AdNotAvailable is followed by AdFinished.
                                activity.finish();
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view,
                                                        WebResourceRequest request,
                                                        WebResourceResponse errorResponse) {
                            // Same handling as onReceivedError, but for a main-frame HTTP error
                            // response. Here the logged detail is the response data.
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            LoggingUtil.d("WebView Failed to load with status message:" + errorResponse.getData());
                            switch (eventName) {
                                case "splashscreen":
                                    SpilSdk.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    break;
                                case "dailybonus":
                                    SpilSdk.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "liveevent":
                                    SpilSdk.getInstance(activity).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventLoadError);
                                    break;
                                case "tieredevent":
                                    SpilSdk.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                                    break;
                                case "moreapps":
                                    SpilSdk.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                                    SpilMoreAppsManager.getInstance().spilMoreAppsObject = null;
                                    SpilMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                                default:
                                    break;
                            }
                            Event event = new Event(activity);
                            event.setName("error");
                            event.addCustomData("type", "webview");
                            event.addCustomData("action", "show");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                event.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + errorResponse.getData());
                            } else {
                                // We are on API 20 or less
                                event.addCustomData("message", "Failed to load with error: " + errorResponse.getData());
                            }
                            SpilSdk.getInstance(activity).trackEvent(event, null);
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                    webView.loadUrl(url + "#" + Math.random());
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                // Any exception while building the WebView is reported with the same per-feature
                // error callbacks, but unlike the client errors no "error" event is tracked.
                switch (eventName) {
                    case "splashscreen":
                        SpilSdk.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                        break;
                    case "dailybonus":
                        SpilSdk.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                        break;
                    case "liveevent":
                        SpilSdk.getInstance(activity).getLiveEventCallbacks().liveEventError(ErrorCodes.LiveEventLoadError);
                        break;
                    case "tieredevent":
                        SpilSdk.getInstance(activity).getTieredEventCallbacks().tieredEventsError(ErrorCodes.TieredEventShowProgressError);
                        break;
                    case "moreapps":
                        SpilSdk.getInstance(activity).getAdCallbacks().AdNotAvailable("moreApps");
                        SpilMoreAppsManager.getInstance().spilMoreAppsObject = null;
                        SpilMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                        break;
                    default:
                        break;
                }
                // finish only schedules the close. Execution still continues to the theme and
                // content-view setup below.
                this.finish();
            }

        } else {
            // A null extras Bundle closes the screen without any open or error callback, and
            // onDestroy then finds eventName "" and fires nothing.
            this.finish();
        }

        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        // The root layout fills the window with zero margins, and the WebView inside it also
        // matches the parent.
        this.setContentView(relativeLayout, params);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the current eventName, which openNewPage may have replaced. The closed callback
        // therefore matches the last page loaded, not necessarily the first one.
        switch (eventName) {
            case "splashscreen":
                SpilSdk.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
                break;
            case "dailybonus":
                SpilSdk.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
                break;
            case "liveevent":
                SpilSdk.getInstance(activity).getLiveEventCallbacks().liveEventStageClosed();
                break;
            case "tieredevent":
                SpilSdk.getInstance(activity).getTieredEventCallbacks().tieredEventProgressClosed();
                break;
            case "moreapps":
                // More apps reports the close as ad finished with reason "close" and then resets
                // the manager state, just as the error path does.
                SpilSdk.getInstance(this).getAdCallbacks().AdFinished("Spil", "moreApps", "close");
                AdEvents.moreAppsDidClose(this);
                SpilMoreAppsManager.getInstance().spilMoreAppsObject = null;
                SpilMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                break;
            default:
                break;
        }
        // Clearing both statics lets getActivity and the spinner code see that no screen is live.
        activity = null;
        relativeLayout = null;
    }

    /**
     * Reuses the open WebView for another page. It needs webView and javascriptBridge, which exist
     * only when onCreate had a URL, and it sets the new event data on the bridge before the page
     * loads.
     */
    public void openNewPage(final String url, String eventName, String data) {
        // Changes the key used by onDestroy and the error handlers, but no open callback fires for
        // the new feature.
        this.eventName = eventName.toLowerCase().trim();
        javascriptBridge.setEventData(data);
        // Posting to the WebView's queue makes loadUrl run on the UI thread even when this method
        // is called from another thread, such as a bridge call.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url + "#" + Math.random());
            }
        });
    }

    /**
     * Builds the spinner once and sets its placement to centered in the parent; a second call
     * while one exists does nothing. Only the addView step is posted to the UI thread.
     */
    public void showAdvanceSpinner(final Context context) {
        LoggingUtil.v("Called AdCallbacks.showAdvanceSpinner(Context context)");
        LoggingUtil.d("Showing advanced spinner!!");
        try {
            if (spinnerLoading == null) {
                spinnerLoading = new j(context);
                plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                plp.addRule(RelativeLayout.CENTER_IN_PARENT);
                spinnerLoading.setLayoutParams(plp);
                spinnerLoading.setVisibility(View.VISIBLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the shared fields when the runnable runs rather than when it was
                        // posted, so a hideSpinner that ran in between leaves nothing to add.
                        RelativeLayout container = WebViewActivity.relativeLayout;
                        j spinner = spinnerLoading;
                        if (spinner != null) {
                            // hideSpinner may already have cleared the spinner before this runs.
                            container.addView(spinner);
                        }
                    }
                });
            }
        } catch (NoClassDefFoundError | NullPointerException er) {
            // NoClassDefFoundError or NullPointerException while building the spinner switches to
            // the large indeterminate ProgressBar from showBasicSpinner.
            LoggingUtil.d("Could not show advanced spinner! Falling back to basic spinner!");
            final ProgressBar pBar = showBasicSpinner(this);
            // A null result means a basic spinner already exists, so nothing is added a second
            // time.
            if (pBar != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout container = relativeLayout;
                        if (pBar != null) {
                            container.addView(pBar);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the new ProgressBar only when it has just been created, and null when one already
     * exists, so callers add it to the layout at most once. It never adds the bar to a layout
     * itself.
     */
    public ProgressBar showBasicSpinner(Context context) {
        ProgressBar spinner = null;
        LoggingUtil.v("Called AdCallbacks.showBasicSpinner(Context context)");
        LoggingUtil.d("Showing basic spinner!!");
        if (progressBar == null) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            // Shares the plp field with showAdvanceSpinner, so the field ends up holding the
            // params of whichever spinner was built last.
            this.plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.plp.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(this.plp);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            spinner = progressBar;
        }
        return spinner;
    }
}
