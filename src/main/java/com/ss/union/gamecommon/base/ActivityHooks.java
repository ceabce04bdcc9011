/*
 * Process-wide static slots for hook listeners, with interfaces for context attachment, activity
 * start and stop, and activity results. Callers read them through static getters and get null when
 * no listener is stored.
 */
package com.ss.union.gamecommon.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHooks {

    /**
     * setListener replaces any earlier listener and passing null clears it; being static, one
     * value is shared by every caller in the process.
     */
    private static ContextListener listener;
    private static ActivityLifecycle lifecycleListener;
    private static ActivityResultListener resultListener;

    public static void setListener(ContextListener listener) {
        ActivityHooks.listener = listener;
    }

    public static ContextListener getListener() {
        return listener;
    }

    public static ActivityLifecycle getLifecycleListener() {
        return lifecycleListener;
    }

    public static ActivityResultListener getResultListener() {
        return resultListener;
    }

    public interface ContextListener {
        void onAttach(Context context);
    }

    public interface ActivityLifecycle {
        void onActivityStart(Activity activity);
        void onActivityStop(Activity activity);
    }

    public interface ActivityResultListener {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

}
