/*
 * Adapts OkHttp to the downloader's http interface: each URL becomes one blocking GET whose
 * status, length and body stream are read from the same response.
 */
package com.ss.union.sdk.download;

import com.ss.android.socialbase.downloader.network.IDownloadHttpService;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The downloader's http service: each download is one OkHttp GET whose body is streamed.
 */
public class DownloadHttpService implements IDownloadHttpService {

    @Override
    public Connection downloadWithConnection(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // Runs synchronously on the caller's thread; a network failure throws IOException to the
        // downloader.
        final Response response = HttpUtils.createClient().newCall(request).execute();
        return new Connection() {
            @Override
            public int getResponseCode() {
                return response.code();
            }

            @Override
            public long getContentLength() {
                // OkHttp reports -1 when the length is unknown.
                return response.body().contentLength();
            }

            @Override
            public InputStream getInputStream() {
                return response.body().byteStream();
            }

            @Override
            public void close() {
                // Closing the response frees its body and connection.
                response.close();
            }
        };
    }
}
