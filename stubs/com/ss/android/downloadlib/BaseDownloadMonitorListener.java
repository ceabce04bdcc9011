// Stand-in for the downloader library: watches finished downloads; this one does nothing more.
package com.ss.android.downloadlib;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class BaseDownloadMonitorListener {
    public void onAppDownloadMonitorSend(DownloadInfo info, BaseException error, int finalStatus) {
    }
}
