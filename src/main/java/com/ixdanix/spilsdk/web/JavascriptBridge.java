package com.ixdanix.spilsdk.web;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The page's side of WebViewActivity ("SpilAndroidBridge" in the page).
 */
public class JavascriptBridge {
    private final WebViewActivity activity;
    private final WebView webView;
    private String eventData;

    public JavascriptBridge(WebViewActivity activity, WebView webView, Bundle extras) {
        this.activity = activity;
        this.webView = webView;
        this.eventData = extras.getString("eventData", null);
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }
}
