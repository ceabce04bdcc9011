/*
 * Bridges java.net's CookieHandler to the WebView CookieManager: get reads the manager's cookie
 * string for a URI into a Cookie request header, and put stores every Set-Cookie or Set-Cookie2
 * value of a response into it, so both sides see the same cookies.
 */
package com.ss.union.gamecommon.cookie;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net cookie handling over the WebView CookieManager, so HTTP clients and WebViews share
 * cookies.
 */
public class CookieHandlerAdapter extends CookieHandler {
    private final CookieManager cookieManager;

    public CookieHandlerAdapter(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // Returns an empty map, not null, when the manager has no cookie for the URI.
        Map<String, List<String>> cookies = new HashMap<String, List<String>>();
        String cookie = cookieManager.getCookie(uri.toString());
        if (cookie != null && cookie.length() > 0) {
            // The manager's string already joins all cookies, so one header value carries them
            // all.
            cookies.put("Cookie", Collections.singletonList(cookie));
        }
        return cookies;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String key = header.getKey();
            // Header names match in any case; the null key, as for an HTTP status line, is
            // skipped.
            if (key == null || !(key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            for (String value : header.getValue()) {
                // Each value is stored separately under the full URI string.
                cookieManager.setCookie(uri.toString(), value);
            }
        }
    }
}
