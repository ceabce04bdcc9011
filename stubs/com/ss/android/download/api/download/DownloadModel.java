// Stand-in for the downloader library: what a download fetches and for which app.
package com.ss.android.download.api.download;

public interface DownloadModel {
    long getId();

    String getDownloadUrl();

    String getPackageName();

    String getName();

    long getExtraValue();
}
