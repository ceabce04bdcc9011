// Stand-in for the downloader library: the answer to a plain http request.
package com.ss.android.download.api.config;

public interface IHttpCallback {
    void onResponse(String body);

    void onError(Throwable error);
}
