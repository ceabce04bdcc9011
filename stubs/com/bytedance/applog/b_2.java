// Stand-in for the analytics library's start config: the app id, the channel and the play switch.
package com.bytedance.applog;

public class b_2 {
    public final String appId;
    public final String channel;
    public boolean enablePlay;

    public b_2(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void a(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
