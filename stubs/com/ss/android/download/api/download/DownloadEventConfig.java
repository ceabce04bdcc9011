// Stand-in for the downloader library: the names of the events a download reports.
package com.ss.android.download.api.download;

public interface DownloadEventConfig {
    String getClickButtonTag();

    String getClickStartLabel();

    String getDownloadFailedLabel();

    boolean isEnableClickEvent();

    boolean isEnableCompletedEvent();
}
