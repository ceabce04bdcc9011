// Stand-in for the downloader library: what the downloader is set up with.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

public class DownloaderBuilder {
    private final Context context;
    private IDownloadHttpService httpService;

    public DownloaderBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public DownloaderBuilder httpService(IDownloadHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public IDownloadHttpService getHttpService() {
        return httpService;
    }
}
