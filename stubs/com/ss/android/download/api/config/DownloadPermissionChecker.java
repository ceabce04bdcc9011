// Stand-in for the downloader library: the app's permission checks and requests.
package com.ss.android.download.api.config;

import android.app.Activity;
import android.content.Context;

public interface DownloadPermissionChecker {
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void requestPermission(Activity activity, String[] permissions, IPermissionCallback callback);

    boolean hasPermission(Context context, String permission);
}
