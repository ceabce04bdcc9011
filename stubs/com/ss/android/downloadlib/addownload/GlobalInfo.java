// Stand-in for the downloader library: the downloader's process-wide settings.
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public class GlobalInfo {
    private static volatile DownloadEventLogger eventLogger;
    private static volatile DownloaderBuilder downloaderBuilder;

    public static DownloadEventLogger getDownloadEventLogger() {
        return eventLogger;
    }

    public static void setDownloadEventLogger(DownloadEventLogger logger) {
        eventLogger = logger;
    }

    public static DownloaderBuilder getDownloaderBuilder() {
        return downloaderBuilder;
    }

    public static void setDownloaderBuilder(DownloaderBuilder builder) {
        downloaderBuilder = builder;
    }
}
