package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RomUtils {
    /** The intent that starts the package's launcher activity, null if it has none. */
    public static Intent getLaunchIntent(Activity activity, String packageName) {
        return activity.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static boolean isMiui() {
        // Judged by manufacturer only, ignoring case; the ROM itself is not examined.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the SDK was given a restricted context, which must not be set up beyond the basics. */
    public static boolean isRestricted(Context context) {
        return context.isRestricted();
    }
}
