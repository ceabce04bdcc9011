// Stand-in for the ad SDK: where the app wants the ad SDK's download events.
package com.bytedance.sdk.openadsdk;

import com.ss.android.download.api.model.DownloadEventModel;

public interface TTDownloadEventLogger {
    void onV3Event(DownloadEventModel event);

    boolean shouldFilterOpenSdkLog();

    void onEvent(DownloadEventModel event);
}
