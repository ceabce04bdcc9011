/*
 * Reports the download and install progress of an app promoted by an ad; FullScreenVideoAdWrapper
 * forwards each ad SDK download event to the matching method unchanged.
 */
package com.ss.union.sdk.ad.callback;

/**
 * 广告应用下载回调。
 */
public interface LGAppDownloadCallback {
    void onIdle();

    /**
     * currBytes counts the bytes received so far out of totalBytes.
     */
    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
