// Stand-in for the ad SDK: its manager, which reports a version, asks for permissions and makes loaders.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    TTAdConfig config;

    TTAdManager() {
    }

    /**
     * A fixed string here; the real manager reports its SDK version.
     */
    public String getSDKVersion() {
        return "1.0.0-standin";
    }

    /** Asks an activity for the phone-state and storage permissions it has not been granted. */
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
