// Stand-in for the downloader library: decides whether a finished download is installed.
package com.ss.android.download.api.config;

public interface DownloadAutoInstallInterceptListener {
    /** True stops the install. */
    boolean installIntercept(boolean auto);
}
