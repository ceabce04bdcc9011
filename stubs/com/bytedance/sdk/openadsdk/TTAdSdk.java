// Stand-in for the ad SDK: its entry point, which keeps the config and hands out the one manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Unlike the real init, this only keeps the config.
     */
    public static void init(Context context, TTAdConfig config) {
        MANAGER.config = config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
