// Stand-in for the tracker's TeaConfig: the settings the tracker starts with.
package com.ss.android.common.applog;

import android.content.Context;

public final class TeaConfig {
    public final Context context;
    public final String appName;
    public final String channel;
    public final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
