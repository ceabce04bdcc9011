// Stand-in for the downloader library: the app's plain http requests.
package com.ss.android.download.api.config;

import java.util.Map;

public interface DownloadNetworkFactory {
    void execute(String method, String url, Map<String, Object> params, IHttpCallback callback);
}
