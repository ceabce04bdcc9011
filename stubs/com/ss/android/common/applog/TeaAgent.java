// Stand-in for the tracker's TeaAgent: records the config it is started with and the resumes and pauses it is told of.
package com.ss.android.common.applog;

import android.content.Context;

public final class TeaAgent {
    public static TeaConfig config;
    public static int resumes;
    public static int pauses;

    private TeaAgent() {
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void onResume(Context context) {
        resumes++;
    }

    public static void onPause(Context context) {
        pauses++;
    }
}
