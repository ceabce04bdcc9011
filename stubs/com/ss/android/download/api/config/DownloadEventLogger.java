// Stand-in for the downloader library: receives the download events.
package com.ss.android.download.api.config;

import com.ss.android.download.api.model.DownloadEventModel;

public interface DownloadEventLogger {
    void onEvent(DownloadEventModel event);

    void onV3Event(DownloadEventModel event);
}
