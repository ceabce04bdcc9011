package com.ss.union.sdk.article.base.browser.settings;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Turns a web view's JavaScript and DOM storage on (or off) for the pages the SDK shows.
 */
public class WebViewConfigurator {
    private boolean enabled;

    /**
     * The context is not used. Each call gives a new configurator, which stays disabled until
     * setEnabled(true).
     */
    public static WebViewConfigurator with(Context context) {
        return new WebViewConfigurator();
    }

    public WebViewConfigurator setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage always follow the one flag together.
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(enabled);
    }
}
