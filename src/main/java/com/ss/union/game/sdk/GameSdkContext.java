/*
 * Holds the SDK's single instance and fetches its remote configuration after each init. init
 * builds a new context, replaces the static instance and starts one background thread that runs
 * three requests in turn: the screen-record switch into ScreenRecordConfig, unseen notices into
 * the announce screen, and cross promotions into LogDatabase plus video downloads. Each request
 * catches its own exceptions, so one failing does not stop the next. As AdHost it supplies the
 * device id, app name, channel and application context from the config.
 */
package com.ss.union.game.sdk;

import android.content.Context;

import com.ss.union.gamecommon.AdHost;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.gamecommon.model.PromotionItem;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.SdkPaths;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AbstractSdk;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.service.DownloadVideoService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one context. Each init builds it anew; the remote configuration (record switch,
 * notices, cross promotions) is fetched once per init on a background thread.
 */
public class GameSdkContext extends AbstractSdk implements AdHost {
    private static final String TAG = "GameSdkContext";

    /**
     * Volatile because init writes it on the caller's thread while getInstance may run on others.
     */
    private static volatile GameSdkContext instance;

    private final LGConfig config;
    private String deviceId;

    public static void init(Context context, LGConfig config) {
        GameSdkContext sdk = new GameSdkContext(context, config);
        instance = sdk;
        // Called with the context before the fetch thread starts; fetchRecordSwitch later uses the
        // no-argument getInstance.
        ScreenRecordConfig.getInstance(context);
        sdk.fetchRemoteConfigAsync();
    }

    public static GameSdkContext getInstance() {
        return instance;
    }

    private GameSdkContext(Context context, LGConfig config) {
        super(context, config);
        this.config = config;
    }

    private void fetchRemoteConfigAsync() {
        // Runs fetchRecordSwitch, then fetchNotices, then fetchCrossPromotions in that order on
        // one thread named TAG; nothing waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchRecordSwitch();
                fetchNotices();
                fetchCrossPromotions();
            }
        }, TAG).start();
    }

    /**
     * Stores the served record switch, its code and message and the video config; a failed
     * request or an answer whose status is not 0 keeps the stored ones.
     */
    private void fetchRecordSwitch() {
        try {
            ScreenRecordSwitch option = new ScreenRecordSwitch();
            option.parseOption(ApiClient.executeRequest(ApiClient.METHOD_GET, SdkPaths.configPath, null, null));
            // Any nonzero status leaves every stored record setting untouched.
            if (option.status != 0) {
                return;
            }
            ScreenRecordConfig config = ScreenRecordConfig.getInstance();
            config.setRecordSwitch(option.enabled);
            config.setRecordCode(option.code);
            config.setRecordMsg(option.message);
            config.setVideoConfigJson(option.videoConfig.toJson().toString());
        } catch (Exception e) {
            Logger.e(TAG, "fetchRecordSwitch: " + e);
        }
    }

    /**
     * Shows the served notices that were never shown before, one after another; a failed request
     * or an unreadable answer shows none.
     */
    private void fetchNotices() {
        try {
            JSONObject response = new JSONObject(ApiClient.executeRequest(ApiClient.METHOD_GET, SdkPaths.lightGameNoticesPath, null, null));
            // Only a message of exactly "success" goes on; anything else is dropped silently.
            if (!"success".equals(response.optString("message"))) {
                return;
            }
            LogDatabase db = ReporterFactory.getLogDatabase(getAppContext());
            ArrayList<AnnounceInfo> notices = new ArrayList<>();
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                AnnounceInfo notice = parseNotice(data.getJSONObject(i));
                // Per the database, -1 means the notice id has no recorded show time, so only
                // those are queued.
                if (db.getAnnounceShowTime(String.valueOf(notice.id)) == -1) {
                    notices.add(notice);
                }
            }
            // An empty list opens no announce screen at all.
            if (!notices.isEmpty()) {
                MobileActivity.startAnnounce(getAppContext(), NOTICES_REQUEST_CODE, notices);
            }
        } catch (Exception e) {
            Logger.e(TAG, "fetchNotices: " + e);
        }
    }

    private static final int NOTICES_REQUEST_CODE = 1;

    private static AnnounceInfo parseNotice(JSONObject json) throws JSONException {
        AnnounceInfo notice = new AnnounceInfo();
        // id is the only required key: a missing one throws out of fetchNotices, so one bad entry
        // drops the whole batch; the rest default to 0 or "".
        notice.id = json.getLong("id");
        notice.noticeId = json.optLong("notice_id");
        notice.type = json.optInt("type");
        notice.title = json.optString("title");
        notice.pageUrl = json.optString("page_url");
        notice.buttonText = json.optString("button_text");
        notice.agreementText = json.optString("agreement_text");
        notice.downloadUrl = json.optString("download_url");
        notice.packageName = json.optString("package_name");
        notice.appName = json.optString("app_name");
        notice.downloadExtra = json.optString("download_extra");
        notice.extValue = json.optLong("ext_value");
        notice.image = json.optString("image");
        notice.content = json.optString("content");
        notice.imageLink = json.optString("image_link");
        notice.imageLastLink = json.optString("image_last_link");
        notice.contentLastLink = json.optString("content_last_link");
        return notice;
    }

    /**
     * The served list replaces the stored promotions, and each one's video is downloaded; a
     * failed request or an unreadable answer keeps the stored ones.
     */
    private void fetchCrossPromotions() {
        try {
            JSONObject response = new JSONObject(ApiClient.executeRequest(ApiClient.METHOD_GET, SdkPaths.crossRecommendPath, null, null));
            if (!"success".equals(response.optString("message"))) {
                return;
            }
            List<PromotionItem> items = parsePromotions(response.getJSONArray("data"));
            // The new list is stored before any download starts; an empty list still clears the
            // stored promotions.
            ReporterFactory.getLogDatabase(getAppContext()).replaceCrossPromotions(items);
            for (PromotionItem item : items) {
                // Each promotion's video is downloaded under its rec_id.
                DownloadVideoService.startVideoDownload(getAppContext(), item.getVideoUrl(), item.getRecId());
            }
        } catch (Exception e) {
            Logger.e(TAG, "fetchCrossPromotions: " + e);
        }
    }

    private static List<PromotionItem> parsePromotions(JSONArray data) throws JSONException {
        List<PromotionItem> items = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);
            PromotionItem item = new PromotionItem();
            // rec_id is required; a missing one throws and fetchCrossPromotions keeps the stored
            // list.
            item.setRecId(json.getInt("rec_id"));
            item.setAppId(json.optString("app_id"));
            item.setGameId(json.optInt("game_id"));
            item.setGameName(json.optString("game_name"));
            item.setPkgName(json.optString("pkg_name"));
            item.setTitle(json.optString("title"));
            item.setDownloadUrl(json.optString("download_url"));
            item.setVideoUrl(json.optString("video_url"));
            items.add(item);
        }
        return items;
    }

    @Override
    public void onIdChanged(String id) {
        deviceId = id;
    }

    @Override
    public String getDeviceId() {
        // Until onIdChanged delivers an id, the base class's device id is used.
        return deviceId != null ? deviceId : super.getDeviceId();
    }

    @Override
    public String getAppName() {
        return config.getAd_appName();
    }

    @Override
    public void onItemsLoaded(List<DataItem> data, boolean hasMore) {
        // Nothing in the SDK pages data items through its host.
    }

    @Override
    public Context getContext() {
        // Hands out the application context, never the one init was given.
        return getAppContext();
    }

    @Override
    public String getChannel() {
        return config.getAp_channel();
    }
}
