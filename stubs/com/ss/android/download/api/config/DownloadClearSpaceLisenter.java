// Stand-in for the downloader library: asked to free storage.
package com.ss.android.download.api.config;

public interface DownloadClearSpaceLisenter {
    void clearStorageSpace();
}
