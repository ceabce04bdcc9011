// Stand-in for the downloader library: a download's progress.
package com.ss.android.download.api.model;

public class DownloadShortInfo {
    public final long id;
    public final long currentBytes;
    public final long totalBytes;
    public final String fileName;

    public DownloadShortInfo(long id, long currentBytes, long totalBytes, String fileName) {
        this.id = id;
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.fileName = fileName;
    }
}
