// Stand-in for the downloader library: a download's record (nothing of it is used here).
package com.ss.android.socialbase.downloader.model;

public class DownloadInfo {
}
