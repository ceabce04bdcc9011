/*
 * Synchronous HTTP helpers that the downloader's network factory calls. Each request runs on the
 * calling thread, then the body string goes to the IHttpCallback, or onError receives null when
 * there is no body. I/O failures are thrown to the caller rather than sent to the callback.
 */
package com.ss.union.sdk.download;

import com.ss.android.download.api.config.IHttpCallback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    /**
     * Builds a fresh client on each call with 60 s connect and read timeouts that follows
     * redirects. post and the video download use it; get uses OkHttp defaults.
     */
    public static OkHttpClient createClient() {
        long timeOut = 60000L;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.readTimeout(timeOut, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        return builder.build();
    }

    public static void get(String url, IHttpCallback callback) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // execute() blocks until the response arrives, so this cannot run on Android's main
        // thread.
        Response response = client.newCall(request).execute();
        if (response != null && response.body() != null) {
            // string() reads the whole body into memory and closes it.
            String body = response.body().string();
            callback.onResponse(body);
        } else {
            callback.onError(null);
        }
    }

    public static void post(String url, Map<String, Object> params, IHttpCallback callback) throws IOException {
        if (params == null) {
            // A null map still sends a POST, with an empty form body.
            params = new HashMap<>();
        }
        OkHttpClient okHttpClient = createClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            // Values must be Strings or null, and null is sent as an empty field: for example,
            // {a=null} posts "a=".
            String value = entry.getValue() == null ? "" : (String) entry.getValue();
            formBuilder.add(key, value);
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder().url(url).post(formBody).build();
        Response response = okHttpClient.newCall(request).execute();
        if (response != null && response.body() != null) {
            callback.onResponse(response.body().string());
        } else {
            callback.onError(null);
        }
    }
}
