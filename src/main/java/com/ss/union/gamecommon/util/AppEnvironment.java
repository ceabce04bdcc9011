package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the SDK knows of the app it runs in.
 */
public class AppEnvironment {
    private static AppEnvironment instance;

    private final boolean debug;

    private AppEnvironment(Context context) {
        // The flag is read once here. A later init replaces the instance and reads it again.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void init(Context context) {
        instance = new AppEnvironment(context);
    }

    /**
     * Throws until init has run at least once.
     */
    public static AppEnvironment getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppEnvironment not init");
        }
        return instance;
    }

    /** Whether the app is a debuggable build. */
    public boolean isDebug() {
        return debug;
    }
}
