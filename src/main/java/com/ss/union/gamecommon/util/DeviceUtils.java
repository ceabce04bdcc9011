/*
 * Reads two device facts through Android system services: whether the calling app's process runs
 * at foreground importance, and how much external storage is usable, in whole megabytes.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.util.List;

public class DeviceUtils {
    /** Whether the activity's app is in the foreground. */
    public static boolean isForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // With no ActivityManager or no process list, the app is reported as not in the
        // foreground.
        if (processes == null) {
            return false;
        }
        String packageName = activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Processes are matched by name against the package name, so only a process named
            // exactly after the package counts, and the first match decides.
            if (packageName.equals(process.processName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Free space of the external storage, in MB. */
    public static long getAvailableStorageSize() {
        // Integer division truncates, so 1,572,864 free bytes (1.5 MB) gives 1.
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
    }
}
