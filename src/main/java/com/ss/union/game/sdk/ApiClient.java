package com.ss.union.game.sdk;

import com.ss.union.sdk.download.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the SDK's service.
 */
public class ApiClient {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /** Appends name=value, URL-encoded, as the URL's next query parameter. */
    public static void appendParam(StringBuilder url, String name, String value) {
        url.append(url.indexOf("?") < 0 ? '?' : '&');
        try {
            // A null value gives "name=".
            url.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends a GET (METHOD_GET) or a POST of body (METHOD_POST) with the given headers (may be null)
     * and returns the answer's body; an answer other than 2xx is an IOException.
     */
    public static String executeRequest(int method, String url, Map<String, String> headers, byte[] body) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Any method other than METHOD_POST sends a GET.
        if (method == METHOD_POST) {
            // With a null media type no Content-Type is set. A null body posts zero bytes.
            builder.post(RequestBody.create(null, body != null ? body : new byte[0]));
        }
        Response response = HttpUtils.createClient().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().string();
        } finally {
            // Closes the response on the failure path too, after the body has been read in full.
            response.close();
        }
    }
}
