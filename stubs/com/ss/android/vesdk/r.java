// Stand-in for the video editor (VESDK): its environment, a work directory.
package com.ss.android.vesdk;

import android.content.Context;

import java.io.File;

public class r {
    private static String workDir;

    public static void a(Context context, String dir) {
        workDir = dir;
    }

    /** True when the work directory is set but not made yet. */
    public static boolean a() {
        return workDir != null && !new File(workDir).isDirectory();
    }

    /** Makes the work directory. */
    public static void b() {
        new File(workDir).mkdirs();
    }
}
