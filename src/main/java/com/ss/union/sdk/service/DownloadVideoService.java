/*
 * Runs two kinds of background work on the IntentService worker thread, queued by the static
 * starters, which pack a URL and extras into an Intent whose action picks the branch in
 * onHandleIntent. The download branch streams a video over OkHttp into a file chosen by
 * RecordUtils. On success it marks the rec_id row in the LogDatabase obtained in onCreate. The
 * app-ID branch sends a GET carrying the old params, a fresh UUID and a timestamp, and decrypts
 * the reply's data field. When all three IDs are present it stores the still-encrypted data in
 * shared preferences, and it reports request, result and error events through EventTracker.
 */
package com.ss.union.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.ApiClient;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.gamecommon.util.StringUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.download.HttpUtils;
import com.ss.union.sdk.videoshare.util.RecordUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVideoService extends IntentService {

    /**
     * Action strings that route each queued Intent to its branch in onHandleIntent; the starters
     * and the handler must use the same values.
     */
    private final static String ACTION_GET_APP_ID = "com.ss.union.sdk.service.UPDATE_APP_ID";
    private final static String ACTION_DOWNLOAD_VIDEO = "com.ss.union.sdk.service.DOWNLOAD_VIDEO";

    // 请求/下载视频url
    private final static String KEY_VIDEO_URL = "video_url";
    // 请求appID 参数
    private final static String KEY_APPID_PARAM = "params";
    // 推广记录表中的rec_id，用于更新下载结果
    private final static String KEY_REC_ID = "rec_id";

    /**
     * Assigned in onCreate, which IntentService runs before delivering any Intent, so
     * downloadVideo can use it without a null check.
     */
    private LogDatabase logDatabase;

    /**
     * Queues a download; a null context or empty URL drops the request silently. A negative recId
     * is still queued here and is only rejected in onHandleIntent.
     */
    public static void startVideoDownload(Context context, String videoUrl, int recId) {
        if (context == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // 启动IntentService
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.setAction(ACTION_DOWNLOAD_VIDEO);
        intent.putExtra(KEY_VIDEO_URL, videoUrl);
        intent.putExtra(KEY_REC_ID, recId);
        context.startService(intent);
    }

    /**
     * Queues an app-ID refresh. The request URL travels under the same extra key as the video URL,
     * so onHandleIntent reads the URL for both actions in one place. Empty params are only
     * rejected later, on the worker thread.
     */
    public static void startAppIdUpdate(Context context, String url, String params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, DownloadVideoService.class);
        intent.setAction(ACTION_GET_APP_ID);
        intent.putExtra(KEY_VIDEO_URL, url);
        intent.putExtra(KEY_APPID_PARAM, params);
        context.startService(intent);
    }

    public DownloadVideoService() {
        super("DownloadVideoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logDatabase = ReporterFactory.getLogDatabase(getApplicationContext());
    }

    /**
     * Runs on the IntentService worker thread one Intent at a time, so the two branches never
     * overlap and blocking network calls are allowed here.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String intentAction = intent.getAction();
            String videoUrl = intent.getStringExtra(KEY_VIDEO_URL);
            if (ACTION_DOWNLOAD_VIDEO.equals(intentAction)) {
                // -1 is the default when the extra is missing, so an Intent without rec_id fails
                // the recId < 0 check and nothing is downloaded.
                int recId = intent.getIntExtra(KEY_REC_ID, -1);
                if (TextUtils.isEmpty(videoUrl) || recId < 0) {
                    return;
                }
                downloadVideo(videoUrl, recId);
                return;
            }
            if (ACTION_GET_APP_ID.equals(intentAction)) {
                String param = intent.getStringExtra(KEY_APPID_PARAM);
                // For this action only params is checked here; the URL was checked for emptiness
                // by startAppIdUpdate.
                if (StringUtils.isEmpty(param)) {
                    return;
                }
                handleAppIdUpdate(videoUrl, param);
            }
        }
    }

    /**
     * Any exception from the request, JSON parsing or decryption is reported as
     * request_appid_error. That event carries the same uuid that was sent in the request URL, so
     * an error can be matched to its request.
     */
    private void handleAppIdUpdate(String url, String params) {
        Logger.log("LightGameLog", "handleAppIDUpdate()");

        String uuid = UUID.randomUUID().toString();
        reportEvent("request_appid", params);
        // 拼接请求参数
        StringBuilder stringBuilder = new StringBuilder(url);
        ApiClient.appendParam(stringBuilder, "old", params);
        ApiClient.appendParam(stringBuilder, "uuid", uuid);
        ApiClient.appendParam(stringBuilder, "timestamp", "" + System.currentTimeMillis());
        try {
            String response = ApiClient.executeRequest(ApiClient.METHOD_GET, stringBuilder.toString(), null, null);
            Logger.log("LightGameLog", "handleAppIDUpdate() response:" + response);
            if (StringUtils.isEmpty(response)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            String msg = jsonObject.optString("message");
            // Any other message, or a missing one, ends the method without storing anything or
            // reporting get_appid.
            if ("success".equals(msg)) {
                String data = jsonObject.optString("data");
                String decryptResponse = CryptoUtils.decrypt(data);
                Logger.log("LightGameLog", "handleAppIDUpdate() decrypt:" + decryptResponse);
                // 验证返回参数
                JSONObject re = new JSONObject(decryptResponse);
                String dyAppId = re.optString("dy_appID");
                String adAppId = re.optString("ad_appID");
                String apAppId = re.optString("ap_appID");
                // The encrypted data string is what gets stored under appID, not the decrypted
                // JSON, and only when all three IDs are non-empty. get_appid is reported even when
                // this check fails.
                if (!StringUtils.isEmpty(dyAppId) && !StringUtils.isEmpty(adAppId) && !StringUtils.isEmpty(apAppId)) {
                    getApplicationContext().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                            .edit().putString("appID", data).apply();
                }
                reportEvent("get_appid", data);
            }
        } catch (Exception e) {
            Logger.log("LightGameLog", "exception:" + Log.getStackTraceString(e));
            JSONObject object = new JSONObject();
            try {
                object.put("event_type_value", uuid);
                object.put("error_mgs", Log.getStackTraceString(e));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            EventTracker.onEvent(null, "Light_GAME", "request_appid_error", 0, object);
        }
    }

    /**
     * Sends data as event_type_value under the Light_GAME category. A JSONException from put is
     * only printed, so the event still goes out with whatever the object holds.
     */
    private void reportEvent(String event, String data) {
        JSONObject object = new JSONObject();
        try {
            object.put("event_type_value", data);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        EventTracker.onEvent(null, "Light_GAME", event, 0, object);
    }

    /**
     * On success it writes the whole response body to the file and marks the rec_id row as
     * downloaded with the file's absolute path. On an IOException or a non-success status only a
     * log line is written, and the database row is left unchanged.
     */
    private void downloadVideo(String url, int recId) {
        Logger.log("LightGameLog", "handleVideoDownload(): start download; rec_id" + recId);
        OkHttpClient client = HttpUtils.createClient();
        Request request = new Request.Builder().url(url).build();
        // Any existing file at this path is deleted first, so an earlier copy never survives a new
        // attempt, even one that fails.
        File file = RecordUtils.getExternalVideoFile(getApplicationContext(), url);
        if (file != null && file.exists()) {
            file.delete();
        }
        BufferedSource bufferedSource = null;
        BufferedSink bufferedSink = null;
        try {
            Response response = client.newCall(request).execute();
            // The source is taken before the status check, so the finally block still closes the
            // body when a non-success status throws.
            bufferedSource = response.body().source();
            if (!response.isSuccessful()) {
                throw new IOException("video download failed: HTTP " + response.code());
            }
            // The sink is only opened after a successful status, so an error response never
            // creates the file.
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeAll(bufferedSource);
            logDatabase.updateCrossPromotionVideo(recId, true, file.getAbsolutePath());
            Logger.log("LightGameLog", "handleVideoDownload(): download suc, rec_id" + recId);
        } catch (IOException e) {
            Logger.log("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(e));
        } finally {
            // Each close has its own try, so a failure closing the sink does not stop the source
            // from being closed.
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedSource != null) {
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
