/*
 * Shows short toasts from a string or a string resource, and skips the call when the context is
 * missing or there is nothing to show.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        // A resource id of 0 never names a resource, so it is treated as nothing to show.
        if (context == null || resId == 0) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
