// Stand-in for the downloader library: the answer to a permission request.
package com.ss.android.download.api.config;

public interface IPermissionCallback {
    void onGranted();

    void onDenied(String permission);
}
