// Stand-in for the DouYin open SDK: keeps the config and hands out the api for an activity.
package com.bytedance.sdk.open.aweme.impl;

import android.app.Activity;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static BDOpenConfig config;

    public static void init(BDOpenConfig openConfig) {
        config = openConfig;
    }

    public static TiktokOpenApi create(Activity activity) {
        return new TiktokOpenApi(activity, config);
    }
}
