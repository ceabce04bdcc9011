// Stand-in for the downloader library: the app's downloader settings.
package com.ss.android.download.api.config;

import org.json.JSONObject;

public interface DownloadSettings {
    JSONObject get();
}
