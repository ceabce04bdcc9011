// Stand-in for the DouYin open SDK: finds the DouYin app on the device and hands it share requests.
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.share.Share;

public class TiktokOpenApi {
    /** The DouYin app's package; the stand-in app (standin.DouYinApp) takes its requests. */
    private static final String APP_PACKAGE = "standin.douyin";
    private static final String APP_ENTRY = "standin.DouYinApp";

    private final Activity activity;
    private final BDOpenConfig config;

    public TiktokOpenApi(Activity activity, BDOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /** The app counts as installed when its package is on the device. */
    public boolean isAppInstalled(int targetApp) {
        try {
            activity.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Every installed version takes shares. */
    public boolean isAppSupportShare(int targetApp) {
        return isAppInstalled(targetApp);
    }

    /** Opens the app with the request; the app answers by starting request.callerLocalEntry. */
    public void share(Share.Request request) {
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        bundle.putString(Share.KEY_CLIENT_KEY, config != null ? config.clientKey : null);
        bundle.putString(Share.KEY_CALLER_PACKAGE, activity.getPackageName());
        activity.startActivity(new Intent().setClassName(APP_PACKAGE, APP_ENTRY).putExtras(bundle));
    }
}
