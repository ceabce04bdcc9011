// Stand-in for the downloader library: asks whether the app is in the background.
package com.ss.android.download.api.config;

public interface AppStatusChangeListener {
    boolean isAppInBackground();
}
