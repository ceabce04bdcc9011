package com.ss.union.gamecommon.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name, as the SDK's files name them.
 */
public class ResourceUtils {
    private static ResourceUtils instance;

    private final Context context;

    private ResourceUtils(Context context) {
        // The application context is kept, so the instance outlives any activity it was built
        // from.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new ResourceUtils(context);
    }

    public static ResourceUtils getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ResourceUtils not init");
        }
        return instance;
    }

    /** The id of resource {@code name} of {@code type} ("layout", "id", ...), 0 if there is none. */
    public int getResourceId(String type, String name) {
        // Looked up in the app's own package. A missing name gives 0, which ToastUtils ignores.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
