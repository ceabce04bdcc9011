package com.ss.union.gamecommon.applog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.sdk.common.report.ReporterFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device's network, the analytics settings and a look into the log database for the tests. */
final class AppLogHost {
    /**
     * This single reporter tags its events "test_tag", and EventUploadTest checks that tag on
     * uploaded events.
     */
    static final EventReporter REPORTER = new EventReporter("test_tag");

    private AppLogHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connects the device to a network of the given type and tells the app. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This sets the active network on the shadow. The broadcast makes receivers re-read it,
        // and idling the main looper runs them before this method returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a background session, as the last run left it; returns its row id. */
    static long storeBackgroundSession(String value) {
        LogRecords.SessionInfo last = new LogRecords.SessionInfo();
        last.value = value;
        last.timestamp = System.currentTimeMillis();
        last.nonPage = true;
        // The returned row id is what markSessionLaunchSent takes.
        return ReporterFactory.getLogDatabase(app()).insertSession(last);
    }

    /** A setting that the analytics read when they start. */
    static void setting(String key, long value) {
        // commit rather than apply, so the value is written before the SDK starts and reads it.
        app().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /** The first column of the first row of a query, or null without a row (or a database yet). */
    static String query(String sql) {
        try {
            // The database is opened read-only and anew on each call, so a poll sees what the SDK
            // has committed. A missing database file ends in SQLiteException and returns null.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("tt_light_game_log.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cr = db.rawQuery(sql, null)) {
                // count(*) comes back as text such as "0", and callers compare it that way.
                return cr.moveToFirst() ? cr.getString(0) : null;
            } finally {
                db.close();
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    /** Runs one statement on the log database, which the SDK has made. */
    static void execute(String sql, Object... args) {
        // There is no create flag, so this fails until the SDK has made the database. Callers call
        // getLogDatabase or initSdk first.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("tt_light_game_log.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    /** The events of all uploaded logs, in order. */
    static JSONArray uploadedEvents(java.util.List<String> bodies) throws Exception {
        JSONArray events = new JSONArray();
        for (String body : bodies) {
            JSONArray bodyEvents = new JSONObject(body).optJSONArray("event");
            // A body without an "event" array adds nothing.
            for (int i = 0; bodyEvents != null && i < bodyEvents.length(); i++) {
                events.put(bodyEvents.get(i));
            }
        }
        return events;
    }
}
