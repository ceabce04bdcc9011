package com.ss.union.sdk.common.event;

import android.content.Context;

import com.ss.union.gamecommon.AdHost;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.CommonSdk;
import com.ss.union.sdk.common.report.ReporterFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK's event tracker: starts the one AppLogManager and hands it the SDK's events. The
 * setters are called before init; their values go into the logs' header.
 */
public class EventTracker {
    private static final String CATEGORY = "game_sdk";

    private static Tracker tracker;
    private static String adAppId;
    private static String douyinAppId;
    private static String abTestVersion;
    private static String channel;
    private static CommonSdk commonSdk;

    /** Creates and starts the AppLogManager once per process; later calls keep it. */
    public static synchronized void init(Context context) {
        // Being synchronized, concurrent first calls still create and start only one tracker.
        if (tracker == null) {
            // Only the application context is kept, so a passed activity is never held.
            tracker = new Tracker(context.getApplicationContext());
            tracker.start();
        }
    }

    public static void setAdAppId(String id) {
        adAppId = id;
    }

    public static void setDouyinAppId(String id) {
        douyinAppId = id;
    }

    public static void setAbTestVersion(String version) {
        abTestVersion = version;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    /** The SDK is also the analytics' host, which must be known before init fills the header. */
    public static void setCommonSdk(CommonSdk sdk) {
        commonSdk = sdk;
        if (sdk instanceof AdHost) {
            AppLogManager.setAdHost((AdHost) sdk);
        }
    }

    /** AppData hears of the device id that the analytics library hands out. */
    public static void setAppData(AppData appData) {
        AppLogManager.setDidListener(appData);
    }

    public static String getDeviceId() {
        // This is null until init has run.
        return tracker != null ? tracker.deviceId : null;
    }

    /** The names of the common params, which make each log's header. */
    public static String[] headerFields() {
        // Before init there are no params, so the log database gets an empty header.
        return tracker != null ? tracker.getHeaderFieldNames() : new String[0];
    }

    /** Dropped until init has run; the context is not needed. */
    public static void onEvent(Context context, String tag, String label, long value, JSONObject extra) {
        if (tracker != null) {
            // Every SDK event goes under the single category game_sdk.
            tracker.uploadGamePeriod(tag, CATEGORY, label, value, 0, false, extra);
        }
    }

    private static class Tracker extends AppLogManager {
        private final Context context;

        Tracker(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected LogDatabase getLogDatabase(Context ctx) {
            return ReporterFactory.getLogDatabase(ctx);
        }

        /** The names of the header fields: all common params. */
        @Override
        protected String[] getHeaderFieldNames() {
            List<String> names = new ArrayList<>();
            // The order is whatever commonParams' keys iterate in.
            for (Iterator<String> it = commonParams.keys(); it.hasNext(); ) {
                names.add(it.next());
            }
            return names.toArray(new String[0]);
        }

        void start() {
            // The library's own params go in first. The SDK's values below replace any key with
            // the same name.
            fillCommonParams(commonParams, context);
            // An exception from a put or from appendStatsParams skips the params after it. The
            // tracker still starts.
            try {
                // These statics are read only here, so values set after init never reach the
                // header.
                putParam("ad_app_id", adAppId);
                putParam("douyin_app_id", douyinAppId);
                putParam("ab_version", abTestVersion);
                putParam("channel", channel);
                if (commonSdk != null) {
                    List<DataItem> items = new ArrayList<>();
                    commonSdk.appendStatsParams(items, true);
                    for (DataItem item : items) {
                        putParam(item.name, item.value);
                    }
                }
            } catch (Exception e) {
            }
            // initialized and started are set only after the params and the stored state are in
            // place.
            loadPersistedState();
            initialized = true;
            started = true;
            new ActionReaper().start();
        }

        private void putParam(String key, String value) throws Exception {
            // Null or empty values are left out rather than written as blank fields.
            if (!StringUtils.isEmpty(value)) {
                commonParams.put(key, value);
            }
        }
    }
}
