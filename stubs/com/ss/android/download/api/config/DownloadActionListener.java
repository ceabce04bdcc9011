// Stand-in for the downloader library: told of clicks on download items.
package com.ss.android.download.api.config;

import android.content.Context;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

public interface DownloadActionListener {
    void onItemClick(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig);

    void onItemStart(Context context, DownloadModel model, DownloadController controller);

    void onOpenApp(Context context, DownloadModel model, DownloadController controller, DownloadEventConfig eventConfig, String packageName);
}
