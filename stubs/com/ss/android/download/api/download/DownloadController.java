// Stand-in for the downloader library: how a download is driven (nothing of it is used here).
package com.ss.android.download.api.download;

public interface DownloadController {
}
