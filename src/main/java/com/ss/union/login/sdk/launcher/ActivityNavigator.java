/*
 * Helpers for opening and closing activities. ActivityStarter is a builder created from an
 * Activity or a Context, which it holds weakly. Callers set a target class, extras and an optional
 * nonzero request code; start() then builds the Intent and picks the launch path from whichever
 * reference is still alive. An Activity source launches directly, or through ActivityResultHelper
 * when a request code was set; a plain Context source launches in a new task and cannot return a
 * result. finishActivity closes an activity with an optional slide animation or a relaunch of the
 * app.
 */
package com.ss.union.login.sdk.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ss.union.game.sdk.ActivityResultHelper;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.RomUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityNavigator {

    /**
     * Does nothing for a null or already finishing activity. When relaunchIfTaskRoot is set and
     * this is the task root, the launch intent is resolved before finish() so the task is restarted
     * instead of left empty. The slide-out animation (animate) applies only if no such relaunch
     * happens.
     */
    public static void finishActivity(Activity activity, boolean animate, boolean relaunchIfTaskRoot) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = null;
        if (relaunchIfTaskRoot && activity.isTaskRoot()) {
            intent = RomUtils.getLaunchIntent(activity, activity.getPackageName());
        }
        activity.finish();
        if (intent != null) {
            activity.startActivity(intent);
            return;
        }
        if (animate) {
            activity.overridePendingTransition(ResourceUtils.getInstance().getResourceId("anim", "slide_in_left"),
                    ResourceUtils.getInstance().getResourceId("anim", "slide_out_right"));
        }
    }

    public static final class ActivityStarter {

        /**
         * Weak so a pending starter does not keep its caller alive; each constructor sets exactly
         * one of these, and start() checks them in activity, fragment, context order.
         */
        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;
        private WeakReference<Context> contextRef;

        private Class<? extends Activity> targetActivity;
        /**
         * Filled by the put methods and copied into the Intent only when not empty.
         */
        private Bundle extras = new Bundle();
        /**
         * 0 means launch without a result, which is why requestCode() rejects 0.
         */
        private int requestCode;
        /**
         * Only the value 1 applies the slide-in transition after launching.
         */
        private int slideAnimation;

        public static ActivityStarter fromActivity(Activity activity) {
            return new ActivityStarter(activity);
        }

        public static ActivityStarter fromContext(Context context) {
            return new ActivityStarter(context);
        }

        private ActivityStarter(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        private ActivityStarter(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        public ActivityStarter targetActivityClass(Class<? extends Activity> activityClass) {
            targetActivity = activityClass;
            return this;
        }

        /**
         * Throws IllegalArgumentException for 0, because start() treats 0 as no result wanted.
         */
        public ActivityStarter requestCode(int requestCode) {
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }
            this.requestCode = requestCode;
            return this;
        }

        public ActivityStarter putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public ActivityStarter putParcelableArrayList(String key, ArrayList<AnnounceInfo> value) {
            extras.putParcelableArrayList(key, value);
            return this;
        }

        public ActivityStarter putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public void start() {
            Context context = resolveContext();
            // The weak reference may have been cleared, or the source may have no activity; then
            // nothing is launched.
            if (context == null) {
                Logger.d("Starter", "Context is null, could not start");
                return;
            }

            boolean isLegal = false;
            Intent intent = new Intent();
            if (targetActivity != null) {
                intent.setClass(context, targetActivity);
                isLegal = true;
            }
            // Without a target class there is no Intent to send, so start() logs and returns.
            if (!isLegal) {
                Logger.d("Starter", "lack parameter, could not construct intent");
                return;
            }

            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }

            if (requestCode == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivity(intent);
                } else if (contextRef != null && contextRef.get() != null) {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    // The result is routed to a callback through ActivityResultHelper. The
                    // callback only logs the request code, and the code is also added to the
                    // Intent as the "requestCode" extra.
                    ActivityResultHelper activityResultHelper
                            = new ActivityResultHelper(activityRef.get());
                    ActivityResultHelper.ActivityResultCallback activityResultCallback =
                            new ActivityResultHelper.ActivityResultCallback() {
                                @Override
                                public void onActivityResult(final int resultCode, Intent resultData) {
                                    Log.e("Starter", "onActivityResult: " + requestCode);

                                }
                            };
                    intent.putExtra("requestCode", requestCode);
                    activityResultHelper.startActivityForResult(intent, activityResultCallback);

                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivityForResult(intent, requestCode);
                } else if (contextRef != null && contextRef.get() != null) {
                    // A Context cannot receive a result, so the request code is dropped and the
                    // activity is launched plainly in a new task.
                    Logger.d("Starter", "Context does not support startActivityForResult");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            }

            // The transition needs an Activity; a Context-based starter only logs that it cannot
            // animate.
            if (slideAnimation == 1) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().overridePendingTransition(
                            ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"),
                            ResourceUtils.getInstance().getResourceId("anim", "slide_out_left")
                    );
                } else if (fragmentRef != null && fragmentRef.get() != null
                        && fragmentRef.get().getActivity() != null) {
                    fragmentRef.get().getActivity().overridePendingTransition(
                            ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"),
                            ResourceUtils.getInstance().getResourceId("anim", "slide_out_left")
                    );
                } else {
                    Logger.d("Starter", "Do not support transition animation.");
                }
            }
        }

        /**
         * When activityRef is set, its referent is returned even if already cleared, without
         * trying the other references; only one reference is ever set per starter.
         */
        private Context resolveContext() {
            if (activityRef != null) {
                return activityRef.get();
            }
            if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getActivity();
            }
            if (contextRef != null) {
                return contextRef.get();
            }

            return null;
        }
    }
}
