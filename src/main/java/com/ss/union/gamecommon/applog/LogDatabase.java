/*
 * Keeps app analytics records (sessions, page visits, events, misc and monitor logs) together with
 * cross-promotion, announcement and download-event data in one SQLite database. It also packs
 * stored records into JSON payloads kept in a queue table. Raw records enter through the insert
 * methods. batchSessionLogs and collectMonLogs later read them, delete what they consumed and
 * store the resulting JSON text as queue rows. getQueueLog reads those rows in id order, and
 * updateQueueRetry either schedules a retry for a row or deletes it. After construction, each
 * database access runs inside a method synchronized on this instance, either directly or through a
 * synchronized caller, so all of them share the single connection under one lock.
 */
package com.ss.union.gamecommon.applog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.union.gamecommon.model.PromotionItem;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.download.DownloadManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogDatabase {
    /**
     * Shared connection opened once in the constructor; guarded methods log and return a sentinel
     * such as -1, false or null when it is null or closed.
     */
    private SQLiteDatabase database;

    protected LogDatabase(Context context) {
        // Opening the writable database runs DatabaseHelper.onCreate on a fresh file, or onUpgrade
        // on an older schema version, before any method here can use the tables.
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Exceptions from close are swallowed, so cleanup in finally blocks does not replace the
     * result or exception of the surrounding code.
     */
    private static void closeCursor(Cursor cr) {
        try {
            if (cr != null && !cr.isClosed()) {
                cr.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Ending a transaction without setTransactionSuccessful having been called rolls its writes
     * back. So when batchSessionLogs fails midway, the events, pages, misc logs and queue rows it
     * deleted or inserted are restored.
     */
    private static void closeCursorAndEndTransaction(Cursor cr, SQLiteDatabase db) {
        closeCursor(cr);
        try {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the new event row id, or -1 when the database is unavailable or the insert fails.
     * batchSessionLogs selects events whose session_id equals a session row's _id, so ev.sessionId
     * must carry that numeric id for the event to be batched.
     */
    synchronized long insertEvent(LogRecords.EventRecord ev) {
        if (database != null && database.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("category", ev.category);
            cv.put("tag", ev.tag);
            // Empty label and ext_json are left out so the columns stay NULL; batchSessionLogs
            // reads NULL back as null and then omits the field from the event JSON.
            if (!StringUtils.isEmpty(ev.label)) {
                cv.put("label", ev.label);
            }
            cv.put("value", ev.value);
            cv.put("ext_value", ev.extValue);
            if (!StringUtils.isEmpty(ev.extJson)) {
                cv.put("ext_json", ev.extJson);
            }
            cv.put("user_id", ev.userId);
            cv.put("timestamp", ev.timestamp);
            cv.put("session_id", ev.sessionId);
            return database.insert("event", null, cv);
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
        return -1;
    }

    /**
     * True only when a row with this _id was removed; false for an unknown id or an unavailable
     * database.
     */
    synchronized boolean deleteEvent(long id) {
        if (database != null && database.isOpen()) {
            String[] args = {String.valueOf(id)};
            return database.delete("event", "_id = ?", args) > 0;
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
        return false;
    }

    /**
     * The column order of this array and of SESSION_COLUMNS, EVENT_COLUMNS, PAGE_COLUMNS,
     * MISC_LOG_COLUMNS and MON_LOG_COLUMNS matters, because the readers below fetch values by
     * position. For example, getQueueLog reads retry_count at index 4 and log_type at index 6.
     */
    private static final String[] QUEUE_COLUMNS = {
            "_id", "value", "is_crash",
            "timestamp", "retry_count",
            "retry_time", "log_type"
    };
    private static final String[] SESSION_COLUMNS = {
            "_id", "value", "timestamp", "duration",
            "non_page", "app_version", "version_code", "pausetime",
            "launch_sent"
    };
    /**
     * Index 9, session_id, is selected, but batchSessionLogs only reads indexes 0 to 8.
     */
    private static final String[] EVENT_COLUMNS = {
            "_id", "category", "tag", "label", "value", "ext_value", "ext_json", "user_id", "timestamp", "session_id"
    };
    private static final String[] PAGE_COLUMNS = {
            "_id", "name", "duration", "session_id"
    };
    private static final String[] MISC_LOG_COLUMNS = {"_id", "log_type", "value", "session_id"};
    private static final String[] MON_LOG_COLUMNS = {"_id", "log_type", "value"};
    private static final String[] GAME_PERIOD_COLUMNS = {"_id", "game_period_start_time", "game_period_end_time"};
    private static final String[] ANNOUNCE_RECORD_COLUMNS = {"announce_id", "show_time"};
    /**
     * queryCrossPromotion reads these columns by name through getColumnIndex, so their order here
     * does not affect the mapping.
     */
    private static final String[] CROSS_PROMOTION_COLUMNS = {
            "rec_id",
            "title",
            "app_id",
            "game_name",
            "pkg_name",
            "video_url",
            "download_url",
            "start_download",
            "video_download",
            "video_local_path",
            "game_id",
            "show_count"
    };
    /**
     * getDownloadEvent reads these columns by name, so reordering them is harmless; cur_time is
     * selected but not copied back.
     */
    private static final String[] DOWNLOAD_EVENT_COLUMNS = {
            "id",
            "rec_id",
            "game_id",
            "position",
            "package_name",
            "notice_id",
            "cur_time"
    };


    /**
     * Stores the boolean nonPage as 1 or 0. pausetime is left NULL, and launch_sent takes its
     * schema default of 0, so a new session reads back with launchSent false until
     * markSessionLaunchSent runs. Returns the row id that events, pages and misc logs use as
     * session_id, or -1.
     */
    synchronized long insertSession(LogRecords.SessionInfo session) {
        if (database != null && database.isOpen()) {
            int non_page = (session.nonPage) ? 1 : 0;
            ContentValues cv = new ContentValues();
            cv.put("value", session.value);
            cv.put("timestamp", session.timestamp);
            cv.put("duration", session.duration);
            cv.put("non_page", non_page);
            cv.put("app_version", session.appVersion);
            cv.put("version_code", session.versionCode);
            return database.insert("session", null, cv);
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
        return -1;
    }

    /**
     * Flags are stored as 1 or 0 to match the "= 1" filters in queryCrossPromotion and
     * deleteCrossPromotion. Returns how many rows matched recId, so 0 means the promotion is not
     * stored.
     */
    public synchronized int updateCrossPromotionVideo(int recId, boolean status, String path) {
        ContentValues cv = new ContentValues();
        cv.put("video_download", status ? 1 : 0);
        cv.put("video_local_path", path);
        return database.update("cross_promotion", cv, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    /**
     * Returns the updated row count, or 0 when no row matches or the update throws.
     */
    public synchronized int updateCrossPromotionShowCount(int recId, int showCount) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("show_count", showCount);
            return database.update("cross_promotion", cv, "rec_id =?", new String[]{String.valueOf(recId)});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Only rows with both start_download = 1 and video_download = 1 are preferred by
     * queryCrossPromotion, so setting this flag moves a promotion ahead of the show-count order.
     */
    public synchronized int updateCrossPromotionStartDownload(int recId, boolean status) {
        ContentValues cv = new ContentValues();
        cv.put("start_download", status ? 1 : 0);
        return database.update("cross_promotion", cv, "rec_id =?", new String[]{String.valueOf(recId)});
    }

    /**
     * Picks one promotion whose video is marked downloaded. Rows that also have start_download set
     * are taken first, in whatever order SQLite returns them; otherwise the row with the lowest
     * show_count is chosen. Returns null when the database is null, no row qualifies or the read
     * throws.
     */
    public synchronized PromotionItem queryCrossPromotion() {
        if (database == null) {
            return null;
        }
        PromotionItem result = null;
        Cursor cr = null;
        try {
            cr = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, "start_download = 1 and video_download = 1", null, null, null, null);
            // Example: rows A (start 0, video 1, count 3) and B (start 0, video 1, count 1) leave
            // the first query empty, so the fallback ordered by show_count returns B first.
            if (cr.getCount() <= 0) {
                Log.e("BaseLogReaper", "queryCrossPromotion:没有被点击下载过的记录 重新查询 按照展示顺序查询 ");
                // The first cursor is closed here because the variable is reassigned below, and
                // the finally block only closes the second cursor.
                cr.close();
                cr = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, "video_download = 1", null, null, null, "show_count ASC ");
            }
            // Only the first row is mapped; stored integers become booleans through != 0.
            if (cr.moveToFirst()) {
                result = new PromotionItem();
                result.setRecId(cr.getInt(cr.getColumnIndex("rec_id")));
                result.setAppId(cr.getString(cr.getColumnIndex("app_id")));
                result.setDownloadUrl(cr.getString(cr.getColumnIndex("download_url")));
                result.setVideoUrl(cr.getString(cr.getColumnIndex("video_url")));
                result.setStartDownload(cr.getInt(cr.getColumnIndex("start_download")) != 0);
                result.setGameName(cr.getString(cr.getColumnIndex("game_name")));
                result.setPkgName(cr.getString(cr.getColumnIndex("pkg_name")));
                result.setTitle(cr.getString(cr.getColumnIndex("title")));
                result.setShowCount(cr.getInt(cr.getColumnIndex("show_count")));
                result.setGameId(cr.getInt(cr.getColumnIndex("game_id")));
                result.setVideoDownload(cr.getInt(cr.getColumnIndex("video_download")) != 0);
                result.setVideoLocalPath(cr.getString(cr.getColumnIndex("video_local_path")));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeCursor(cr);
        }
        return result;
    }

    public synchronized void deleteCrossPromotion(int recId) {
        Cursor cr = null;
        try {
            // The count covers every video-downloaded row, not only recId. With two such rows the
            // delete goes ahead; with one it is skipped.
            cr = database.query("cross_promotion", CROSS_PROMOTION_COLUMNS, "video_download = 1", null, null, null, "show_count ASC ");
            // keep at least one downloaded promotion
            if (cr.getCount() > 1 && database != null) {
                database.delete("cross_promotion", "rec_id =?", new String[]{String.valueOf(recId)});
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeCursor(cr);
        }
    }


    /**
     * Replaces the whole table inside one transaction: the table is cleared, then each item is
     * written with replace keyed on rec_id. video_local_path is never written here, so after this
     * call it is NULL in every row until updateCrossPromotionVideo sets it again.
     */
    public synchronized void replaceCrossPromotions(List<PromotionItem> list) {
        if (database == null) {
            return;
        }
        database.beginTransaction();
        try {
            // Deleting without a where clause clears the table, so promotions missing from the
            // list disappear once the transaction commits.
            database.delete("cross_promotion", null, null);
            // One ContentValues is reused; each iteration overwrites the same eleven keys, so no
            // value carries over from one item to the next.
            ContentValues cv = new ContentValues();
            for (PromotionItem item : list) {
                cv.put("rec_id", item.getRecId());
                cv.put("app_id", item.getAppId());
                cv.put("download_url", item.getDownloadUrl());
                cv.put("video_url", item.getVideoUrl());
                cv.put("pkg_name", item.getPkgName());
                cv.put("title", item.getTitle());
                cv.put("game_name", item.getGameName());
                cv.put("start_download", item.isStartDownload());
                cv.put("video_download", item.isVideoDownload());
                cv.put("game_id", item.getGameId());
                cv.put("show_count", item.getShowCount());
                database.replace("cross_promotion", null, cv);
            }
            // Reached only after every item was written. If anything throws, including iterating a
            // null list, this step is skipped, and endTransaction rolls back to the previous rows.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Crash logs enter the queue with log_type 1, plain logs with 0, and monitor logs from
     * collectMonLogs with 2.
     */
    long insertCrashLog(String log) {
        return insertQueueLog(log, 1);
    }

    private long insertLog(String log) {
        return insertQueueLog(log, 0);
    }

    /**
     * Each queue row starts with retry_count 0 and retry_time 0. Its timestamp is the insert time,
     * which updateQueueRetry and deleteExpiredQueueLogs use for the five-day age limit. Returns
     * the row id, or -1 if the insert fails.
     */
    private synchronized long insertQueueLog(String log, int logType) {
        ContentValues cv = new ContentValues();
        cv.put("value", log);
        cv.put("timestamp", System.currentTimeMillis());
        cv.put("retry_count", 0);
        cv.put("retry_time", 0L);
        cv.put("log_type", logType);
        return database.insert("queue", null, cv);
    }

    // On failure the log is kept for a retry while it is recent and has been retried fewer than 5 times;
    // otherwise it is deleted. Returns true only when a retry was scheduled.
    synchronized boolean updateQueueRetry(long logId, boolean success) {
        if (database != null && database.isOpen()) {
            // Non-positive ids are rejected without deleting anything, since AUTOINCREMENT ids
            // start at 1.
            if (logId <= 0) {
                return false;
            }
            boolean delete = true;
            String[] args = {String.valueOf(logId)};
            // On a failed send, delete starts out false, so nothing is deleted if the row is
            // missing or the query throws.
            if (!success) {
                delete = false;
                Cursor cr = null;
                try {
                    // Only the age, the retry count and the last retry time are needed to choose
                    // between a retry and a delete.
                    cr = database.query("queue", new String[]{"timestamp", "retry_count", "retry_time"}, "_id = ?", args, null, null, null);
                    if (cr.moveToNext()) {
                        long logTime = cr.getLong(0);
                        int count = cr.getInt(1);
                        long now = System.currentTimeMillis();
                        // 5 * 24 * 60 * 60000 is 432,000,000 ms, or five days, and it still fits
                        // in an int. Example: a row with retry_count 4 gets count 5 and returns
                        // true; its next failure finds count 5, which is not below 5, so the row
                        // is deleted.
                        if (now - logTime < (5 * 24 * 60 * 60000) && count < 5) {
                            ContentValues cv = new ContentValues();
                            cv.put("retry_count", count + 1);
                            cv.put("retry_time", now);
                            database.update("queue", cv, "_id = ?", args);
                            // Returning from inside try still runs the finally block, so the
                            // cursor is closed.
                            return true;
                        } else {
                            delete = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("LGAppLog", "onLogSent excepiton: " + e);
                } finally {
                    closeCursor(cr);
                }
            }
            // Reached on success, or on failure once the row is too old or has used up its
            // retries.
            if (delete) {
                database.delete("queue", "_id = ?", args);
                Logger.warn("LGAppLog", "delete app_log: " + logId);
            }
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
        return false;
    }

    /**
     * Removes queue rows whose timestamp is at or before five days ago, or whose retry_count
     * exceeds 5. The cutoff is bound as text, and SQLite converts it to a number because the
     * timestamp column has INTEGER affinity.
     */
    synchronized void deleteExpiredQueueLogs() {
        if (database != null && database.isOpen()) {
            long timeLimit = System.currentTimeMillis() - (5 * 24 * 60 * 60000);
            String[] args = {String.valueOf(timeLimit)};
            try {
                database.delete("queue", "timestamp <= ? OR retry_count > 5", args);
            } catch (Exception e) {
                Logger.warn("LGAppLog", "delete expire log error:" + e);
            }
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
    }

    /**
     * Returns the queue row with the smallest _id above startId. Passing 0 and then each returned
     * id walks the queue oldest first. Returns null at the end, on error or when the database is
     * unavailable.
     */
    synchronized LogRecords.QueueRecord getQueueLog(long startId) {
        if (database != null && database.isOpen()) {
            LogRecords.QueueRecord log = null;
            Cursor cr = null;
            try {
                String[] args = {String.valueOf(startId)};
                // Ordering by _id ascending with limit 1 yields just the next row after startId.
                cr = database.query("queue", QUEUE_COLUMNS, "_id > ?", args, null, null, "_id ASC", "1");
                if (cr.moveToNext()) {
                    log = new LogRecords.QueueRecord();
                    log.id = cr.getInt(0);
                    log.value = cr.getString(1);
                    boolean isCrash = cr.getInt(2) > 0;
                    log.timestamp = cr.getLong(3);
                    log.retryCount = cr.getInt(4);
                    log.retryTime = cr.getLong(5);
                    log.logType = cr.getInt(6);
                    // rows flagged only through the old is_crash column count as crash logs
                    if (log.logType == 0 && isCrash) {
                        log.logType = 1;
                    }
                }
            } catch (Exception e) {
                Logger.debug("LGAppLog", "getLog exception " + e);
                log = null;
            } finally {
                closeCursor(cr);
            }
            return log;
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
            return null;
        }
    }

    /**
     * With beforeId > 0 this returns the newest session older than beforeId; otherwise it returns the
     * newest session overall.
     */
    synchronized LogRecords.SessionInfo getLastSession(long beforeId) {
        if (database != null && database.isOpen()) {
            LogRecords.SessionInfo session = null;
            Cursor cr = null;
            try {
                String where = null;
                String[] args = null;
                if (beforeId > 0) {
                    where = "_id < ?";
                    args = new String[1];
                    args[0] = String.valueOf(beforeId);
                }
                // Newest first with limit 1. The duration column at index 3 is selected but not
                // copied into the session.
                cr = database.query("session", SESSION_COLUMNS, where, args, null, null, "_id DESC", "1");
                if (cr.moveToNext()) {
                    session = new LogRecords.SessionInfo();
                    session.id = cr.getInt(0);
                    session.value = cr.getString(1);
                    session.timestamp = cr.getLong(2);
                    // nonPage and launchSent are stored as integers and read back as true when
                    // positive.
                    session.nonPage = cr.getInt(4) > 0;
                    session.appVersion = cr.getString(5);
                    session.versionCode = cr.getInt(6);
                    session.pauseTime = cr.getInt(7);
                    session.launchSent = cr.getInt(8) > 0;
                    session.pendingFlush = false;
                }
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "getSession: 从数据库中读取session = " + session + " maxid =" + beforeId);
                }
            } catch (Exception e) {
                Logger.debug("LGAppLog", "getLastSession exception " + e);
                session = null;
            } finally {
                closeCursor(cr);
            }
            return session;
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
            return null;
        }
    }

    /**
     * Once launch_sent is 1, a session reloaded by getLastSession has launchSent true, and
     * batchSessionLogs then adds no launch record for it.
     */
    synchronized void markSessionLaunchSent(long sessionId) {
        if (database != null && database.isOpen()) {
            try {
                String[] args = {String.valueOf(sessionId)};
                ContentValues cv = new ContentValues();
                cv.put("launch_sent", 1);
                database.update("session", cv, "_id=?", args);
            } catch (Exception e) {
                Logger.debug("LGAppLog", "setSessionLaunchSent exception: " + e);
            }
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
    }

    // Packs the session's pages, events and misc logs into one queued log; returns its queue id, 0 if nothing was queued
    synchronized long batchSessionLogs(LogRecords.SessionInfo session, LogRecords.SessionInfo nextSession, JSONObject header, boolean eventsOnly, long[] lastDeleteEventId, String[] content, AppLogManager.SessionListener listener, boolean sessionOver, JSONObject timeSync) {
        // lastDeleteEventId and content are one-element out parameters. The first carries the last
        // event id deleted by a partial batch into the next eventsOnly call; the second receives
        // the JSON text that was queued. Returns the queue row id, 0 when nothing was queued or an
        // exception rolled the work back, and -1 when the database is unavailable.
        if (database != null && database.isOpen()) {
            long id = 0;
            String[] sessionArgs = {String.valueOf(session.id)};
            Cursor cr = null;
            JSONArray launchRecords = null;
            try {
                // The deletes, the misc-log pages queued by collectMiscLogs and the final queue
                // insert all commit or roll back together. The listener callbacks, however, have
                // already run if a later step fails.
                database.beginTransaction();
                JSONObject log = new JSONObject();
                launchRecords = new JSONArray();
                boolean needLaunch = false;
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "batchSession: session =" + session + " session.non_page =" + session.nonPage + " event_onlty =" + eventsOnly);
                }
                // Pages are reported only for foreground sessions in a batch that is not
                // eventsOnly, and at most 500 of them are read.
                if (!session.nonPage && !eventsOnly) {
                    cr = database.query("page", PAGE_COLUMNS, "session_id = ?", sessionArgs, null, null, "_id ASC", "500");
                    JSONArray activities = new JSONArray();
                    int count = 0;
                    int duration = 0;
                    while (cr.moveToNext()) {
                        String name = cr.getString(1);
                        int pageDuration = cr.getInt(2);
                        // Rows with an empty name or a non-positive duration are dropped. Example:
                        // pages (Main, 30), (Shop, 0) and (Game, 120) give two entries and a total
                        // duration of 150.
                        if (!StringUtils.isEmpty(name) && pageDuration > 0) {
                            JSONArray pageObj = new JSONArray();
                            pageObj.put(0, name);
                            pageObj.put(1, pageDuration);
                            ++count;
                            duration += pageDuration;
                            activities.put(pageObj);
                        }
                    }
                    cr.close();
                    // With no usable page, no terminate entry is built, so a launch record is
                    // requested instead.
                    if (count <= 0) {
                        needLaunch = true;
                    } else {
                        // The terminate entry carries the summed duration, the session start time
                        // and the session's string value, not its row id.
                        JSONObject terminate = new JSONObject();
                        terminate.put("duration", duration);
                        terminate.put("datetime", AppLogManager.formatDatetime(session.timestamp));
                        terminate.put("session_id", session.value);
                        if (Logger.isDebug()) {
                            Log.d("BaseLogReaper", "batchSession: count >0 上传 中断事件 ");
                        }
                        terminate.put("activites", activities);
                        if (listener != null) {
                            try {
                                listener.onSessionEvent(session.id, session.value, terminate);
                            } catch (Exception ignored) {
                            }
                        }
                        JSONArray terminateArr = new JSONArray();
                        terminateArr.put(terminate);
                        log.put("terminate", terminateArr);
                    }
                }
                String[] eventArgs = null;
                String eventWhere = null;
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "batchSession: needLaunch ==" + (needLaunch) + " event_only = " + eventsOnly + " event_id[0]=" + lastDeleteEventId[0]);
                }
                // An eventsOnly call that follows a partial batch resumes after the last event it
                // deleted; otherwise every remaining event of the session is read. At most 200
                // events are taken, oldest first.
                if (eventsOnly && lastDeleteEventId[0] > 0) {
                    eventWhere = "_id > ? AND session_id=?";
                    eventArgs = new String[]{String.valueOf(lastDeleteEventId[0]), String.valueOf(session.id)};
                } else {
                    eventWhere = "session_id = ?";
                    eventArgs = sessionArgs;
                }
                cr = database.query("event", EVENT_COLUMNS, eventWhere, eventArgs, null, null, "_id ASC", "200");
                JSONArray events = new JSONArray();
                int eventCount = 0;
                long lastEventId = 0L;
                while (cr.moveToNext()) {
                    long eventId = cr.getLong(0);
                    String category = cr.getString(1);
                    String tag = cr.getString(2);
                    String label = !cr.isNull(3) ? cr.getString(3) : null;
                    long value = !cr.isNull(4) ? cr.getLong(4) : 0;
                    long extValue = !cr.isNull(5) ? cr.getLong(5) : 0;
                    String extJson = !cr.isNull(6) ? cr.getString(6) : null;
                    long userId = !cr.isNull(7) ? cr.getLong(7) : 0;
                    long timestamp = cr.getLong(8);
                    // lastEventId tracks the highest event id read; it bounds the partial delete
                    // further down.
                    if (lastEventId < eventId) {
                        lastEventId = eventId;
                    }
                    JSONObject eventObj = null;
                    // A valid ext_json object becomes the base of the event, and the fixed fields
                    // written after it override any keys with the same name. Invalid JSON is
                    // ignored, and an empty object is used instead.
                    if (!StringUtils.isEmpty(extJson)) {
                        try {
                            eventObj = new JSONObject(extJson);
                        } catch (Exception ignored) {
                        }
                    }
                    if (eventObj == null) {
                        eventObj = new JSONObject();
                    }
                    eventObj.put("category", category);
                    eventObj.put("tag", tag);
                    if (!StringUtils.isEmpty(label)) {
                        eventObj.put("label", label);
                    }
                    // Zero values, non-positive user ids and empty labels are omitted, so a stored
                    // 0 and a NULL produce the same JSON.
                    if (value != 0) {
                        eventObj.put("value", value);
                    }
                    if (extValue != 0) {
                        eventObj.put("ext_value", extValue);
                    }
                    if (userId > 0) {
                        eventObj.put("user_id", userId);
                    }
                    eventObj.put("session_id", session.value);
                    eventObj.put("datetime", AppLogManager.formatDatetime(timestamp));
                    events.put(eventObj);
                    ++eventCount;
                }
                if (eventCount > 0) {
                    log.put("event", events);
                    if (Logger.isDebug()) {
                        Log.d("BaseLogReaper", "batchSession: needLaunch =" + (true));
                    }
                    needLaunch = true;
                }
                // Misc logs are fully drained only in a batch that is not eventsOnly; an
                // eventsOnly batch takes them only when at least 100 are waiting.
                JSONArray miscLogs = collectMiscLogs(!eventsOnly, session.id, session.value, header, timeSync);
                if (miscLogs != null && miscLogs.length() > 0) {
                    log.put("log_data", miscLogs);
                    needLaunch = true;
                }
                // The listener sees the log before the launch records, magic_tag and header are
                // added.
                if (listener != null) {
                    try {
                        listener.onSessionUpdate(session.id, session.value, log);
                    } catch (Exception e) {
                        Logger.debug("LGAppLog", "onLogSessionBatchEvent exception: " + e);
                    }
                }
                if (Logger.isDebug()) {
                    Log.d("BaseLogReaper", "batchSession: session.launch_sent =" + session.launchSent);
                }
                // Launch is suppressed once markSessionLaunchSent has recorded it, and also for
                // the eventsOnly pass that ends a session.
                if (session.launchSent) {
                    needLaunch = false;
                }
                if (eventsOnly && sessionOver) {
                    needLaunch = false;
                }
                // A launch record for this session is added only when no terminate entry was
                // built; background (nonPage) sessions are marked with is_background.
                if (needLaunch && log.isNull("terminate")) {
                    if (Logger.isDebug()) {
                        Log.d("BaseLogReaper", "batchSession: needLaunch && log.isNull(BaseAppLog.KEY_TERMINATE)==" + (needLaunch) + " " + log.isNull("terminate"));
                    }
                    JSONObject launchObj = new JSONObject();
                    launchObj.put("datetime", AppLogManager.formatDatetime(session.timestamp));
                    launchObj.put("session_id", session.value);
                    if (session.nonPage) {
                        launchObj.put("is_background", true);
                    }
                    launchRecords.put(launchObj);
                }
                // The session that follows this one, when in the foreground, is reported as a
                // launch alongside this batch.
                if (nextSession != null && !nextSession.nonPage) {
                    JSONObject nextLaunch = new JSONObject();
                    nextLaunch.put("datetime", AppLogManager.formatDatetime(nextSession.timestamp));
                    nextLaunch.put("session_id", nextSession.value);
                    launchRecords.put(nextLaunch);
                }
                // a full batch leaves the remaining events for the next call
                if (eventCount >= 200) {
                    // Exactly 200 rows means more may remain. Only this session's events up to
                    // lastEventId are deleted, and that id is saved for the next eventsOnly call.
                    // Example: events 1 to 250 give lastEventId 200, leaving 201 to 250.
                    String deleteWhere = "session_id= ? AND _id<= ?";
                    String[] deleteArgs = {String.valueOf(session.id), String.valueOf(lastEventId)};
                    database.delete("event", deleteWhere, deleteArgs);
                    lastDeleteEventId[0] = lastEventId;
                } else {
                    // A batch of fewer than 200 events drains the session's events. The session
                    // row is removed only when sessionOver is also set, so a session that ends on
                    // a full batch keeps its row.
                    String deleteWhere = "session_id = ?";
                    database.delete("event", deleteWhere, sessionArgs);
                    if (sessionOver) {
                        database.delete("session", "_id = ?", new String[]{String.valueOf(session.id)});
                    }
                }
                // Pages are dropped whenever the session is over, even while events are still
                // pending.
                if (sessionOver) {
                    String deleteWhere = "session_id = ?";
                    database.delete("page", deleteWhere, sessionArgs);
                }
                // launch is attached before the emptiness check below, so a log holding only
                // launch records is still queued.
                if (launchRecords.length() > 0) {
                    log.put("launch", launchRecords);
                }
                // Only a log with at least one of terminate, event, launch or log_data is queued;
                // otherwise id stays 0 and content[0] is left untouched.
                if (!log.isNull("terminate") || !log.isNull("event") || !log.isNull("launch") || !log.isNull("log_data")) {
                    log.put("magic_tag", "ss_app_log");
                    if (timeSync != null) {
                        log.put("time_sync", timeSync);
                    }
                    JSONObject logHeader = header;
                    // The header is copied, keeping only the fields named by getHeaderFieldNames,
                    // before the session's own app version is written, so the caller's header
                    // object is not modified. Sessions without an app version, or with versionCode
                    // 0, use the header as given.
                    if (!StringUtils.isEmpty(session.appVersion) && session.versionCode > 0) {
                        logHeader = new JSONObject(header, getHeaderFieldNames());
                        logHeader.put("app_version", session.appVersion);
                        logHeader.put("version_code", session.versionCode);
                    }
                    log.put("header", logHeader);
                    // insertLog stores the payload as a log_type 0 queue row inside this same
                    // transaction, and content[0] receives exactly the string that was stored.
                    id = insertLog(content[0] = log.toString());
                }
                // Reached even when nothing was queued, so the event and page deletes commit
                // either way.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug("LGAppLog", "batchSession exception " + e);
                // The rollback in finally restores the deleted rows, so the next call reads the
                // same records again.
                id = 0L;
            } finally {
                closeCursorAndEndTransaction(cr, database);
            }
            return id;
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
            return -1;
        }
    }

    /**
     * Reads misc_log rows for the session in pages of 100 and returns the JSON items of the first
     * page; each later page is queued as a log of its own. Rows whose value or log_type is empty,
     * or whose value is not JSON, are skipped.
     */
    private JSONArray collectMiscLogs(boolean finalBatch, long sessionId, String sessionString, JSONObject header, JSONObject timeSync) {
        Cursor cr = null;
        // args[0] is rewritten on each pass with the id after which the next page starts; args[1]
        // stays the session id.
        String[] args = {"0", String.valueOf(sessionId)};
        String[] deleteArgs = {"0"};
        JSONArray base = null, result = null;
        long startId = 0;
        long maxMiscId;
        boolean willBatch;
        try {
            // Example with finalBatch false and 250 rows: page one (100 rows) becomes the returned
            // base, page two (100 rows) is queued as its own log, and page three (50 rows) is not
            // full and stays in the table. With finalBatch true, page three is queued too, and the
            // loop ends because the page is short.
            do {
                args[0] = String.valueOf(startId);
                maxMiscId = 0L;
                result = new JSONArray();
                cr = database.query("misc_log", MISC_LOG_COLUMNS, "_id > ? AND session_id=?", args, null, null, "_id ASC", "100");
                // willBatch marks a full page of 100 rows. Outside a final batch, a page that is
                // not full is left in the table, so short tails wait for the session's final
                // batch.
                willBatch = cr.getCount() >= 100;
                if (!finalBatch && !willBatch) {
                    cr.close();
                    cr = null;
                    break;
                }
                while (cr.moveToNext()) {
                    long seq = cr.getLong(0);
                    if (seq > maxMiscId) {
                        maxMiscId = seq;
                    }
                    String logType = cr.getString(1);
                    String value = cr.getString(2);
                    // Rows need both a value and a log_type. A value that is not a JSON object is
                    // dropped silently, and each kept item gains log_id and log_type.
                    if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(logType)) {
                        try {
                            JSONObject item = new JSONObject(value);
                            item.put("log_id", seq);
                            if (!StringUtils.isEmpty(logType)) {
                                item.put("log_type", logType);
                            }
                            result.put(item);
                        } catch (Exception ignored) {
                        }
                    }
                }
                cr.close();
                cr = null;
                // startId is 0 only on the first pass, so that page becomes the returned base and
                // is merged into the caller's log instead of being queued separately.
                if (startId == 0) {
                    base = result;
                }
                // No rows were read, so nothing was consumed and the loop ends.
                if (maxMiscId <= startId) {
                    break;
                }
                String deleteWhere = "_id<= ? ";
                deleteArgs[0] = String.valueOf(maxMiscId);
                database.delete("misc_log", deleteWhere, deleteArgs);
                // Later pages are queued immediately as standalone logs that carry the magic tag,
                // the optional time sync and the header.
                if (base != result) {
                    JSONObject item = new JSONObject();
                    item.put("magic_tag", "ss_app_log");
                    if (timeSync != null) {
                        item.put("time_sync", timeSync);
                    }
                    item.put("log_data", result);
                    if (header != null) {
                        item.put("header", header);
                    }
                    insertLog(item.toString());
                }
                // A short page ends the loop; otherwise the next query starts after maxMiscId.
                if (result.length() < 100) {
                    break;
                }
                startId = maxMiscId;
            } while (true);
        } catch (Exception ignored) {
        } finally {
            closeCursor(cr);
        }
        // Exceptions are swallowed and whatever base holds is returned, possibly null; the caller
        // then continues and commits the deletes and queued pages made before the failure.
        return base;
    }

    /**
     * Takes the 100 oldest mon_log rows with no session filter, deletes rows up to the highest id
     * read, and queues their JSON as one log_type 2 row under the key data. Returns the queue id,
     * or 0 when no item could be built or an exception occurred first.
     */
    synchronized long collectMonLogs(JSONObject header, JSONObject timeSync) {
        String monLog = null;
        Cursor cr = null;
        String deleteWhere;
        String[] deleteArgs;
        try {
            cr = database.query("mon_log", MON_LOG_COLUMNS, null, null, null, null, "_id ASC", "100");
            JSONArray items = new JSONArray();
            long maxId = 0;
            while (cr.moveToNext()) {
                long seq = cr.getLong(0);
                String logType = cr.getString(1);
                String value = cr.getString(2);
                if (maxId < seq) {
                    maxId = seq;
                }
                // A null or non-JSON value is skipped, but its id still counts toward maxId, so
                // that row is deleted along with the rest.
                try {
                    JSONObject obj = new JSONObject(value);
                    obj.put("log_id", seq);
                    if (!StringUtils.isEmpty(logType)) {
                        obj.put("log_type", logType);
                    }
                    items.put(obj);
                } catch (Exception ignored) {
                }
            }
            cr.close();
            cr = null;
            // Rows are deleted up to maxId even when none of them parsed, so rows that cannot be
            // parsed do not hold up later calls.
            if (maxId > 0) {
                deleteWhere = "_id<= ?";
                deleteArgs = new String[]{String.valueOf(maxId)};
                database.delete("mon_log", deleteWhere, deleteArgs);
            }
            if (items.length() > 0) {
                JSONObject monObj = new JSONObject();
                monObj.put("magic_tag", "ss_app_log");
                if (timeSync != null) {
                    monObj.put("time_sync", timeSync);
                }
                monObj.put("data", items);
                if (header != null) {
                    monObj.put("header", header);
                }
                monLog = monObj.toString();
            }
        } catch (Exception ignored) {
        } finally {
            closeCursor(cr);
        }
        // Here 0 means there was nothing to send, while insertQueueLog returns -1 when its insert
        // fails.
        if (monLog != null) {
            return insertQueueLog(monLog, 2);
        } else {
            return 0L;
        }
    }

    /**
     * Creates the ten tables on a fresh tt_light_game_log.db file and upgrades older schema
     * versions; it is only used by the LogDatabase constructor.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Files opened with a lower stored version go through onUpgrade; those below 2 gain
         * cross_promotion there.
         */
        private static final int DB_VERSION = 2;

        DatabaseHelper(Context context) {
            super(context, "tt_light_game_log.db", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The statements run in order inside one try; an exception logs the error and skips
            // every statement after the failing one.
            try {
                db.execSQL("CREATE TABLE session ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "value VARCHAR NOT NULL, " +
                        "timestamp INTEGER, " +
                        "duration INTEGER, " +
                        "non_page INTEGER, " +
                        "app_version VARCHAR, " +
                        "version_code INTEGER, " +
                        "pausetime INTEGER," +
                        "launch_sent INTEGER NOT NULL DEFAULT 0 )");
                db.execSQL("CREATE TABLE event ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "category VARCHAR, " +
                        "tag VARCHAR, " +
                        "label VARCHAR, " +
                        "value INTEGER, " +
                        "ext_value INTEGER, " +
                        "ext_json TEXT, " +
                        "user_id INTEGER, " +
                        "timestamp INTEGER, " +
                        "session_id INTEGER )");
                db.execSQL("CREATE TABLE page ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name VARCHAR, " +
                        "duration INTEGER, " +
                        "session_id INTEGER )");
                // queue keeps both is_crash and log_type; getQueueLog treats is_crash as marking a
                // crash log only when log_type is 0.
                db.execSQL("CREATE TABLE queue ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "value TEXT, " +
                        "is_crash INTEGER NOT NULL DEFAULT 0, " +
                        "log_type INTEGER NOT NULL DEFAULT 0, " +
                        "timestamp INTEGER, " +
                        "retry_count INTEGER, " +
                        "retry_time INTEGER )");
                db.execSQL("CREATE TABLE misc_log ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "log_type VARCHAR, " +
                        "value TEXT, " +
                        "session_id INTEGER  )");
                db.execSQL("CREATE TABLE mon_log ( " +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "log_type VARCHAR, " +
                        "value TEXT )");
                db.execSQL("CREATE TABLE game_period (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "game_period_start_time INTEGER, " +
                        "game_period_end_time INTEGER  )");
                // rec_id is the primary key, so replace in replaceCrossPromotions overwrites any
                // row with the same rec_id.
                db.execSQL("CREATE TABLE cross_promotion (" +
                        "rec_id INTEGER PRIMARY KEY , " +
                        "app_id VARCHAR, " +
                        "download_url VARCHAR, " +
                        "video_url VARCHAR, " +
                        "pkg_name VARCHAR, " +
                        "title VARCHAR, " +
                        "start_download INTEGER, " +
                        "video_download INTEGER, " +
                        "game_id INTEGER, " +
                        "video_local_path VARCHAR, " +
                        "show_count INTEGER, " +
                        "game_name VARCHAR  )");
                // announce_id as the primary key lets insertAnnounceRecord overwrite the show time
                // of an announcement recorded before.
                db.execSQL("CREATE TABLE announce_record (" +
                        "announce_id INTEGER PRIMARY KEY, " +
                        "show_time INTEGER  )");
                // id holds the view token from DownloadEventInfo and is the key used by replace,
                // lookup and trimming.
                db.execSQL("CREATE TABLE download_event (" +
                        "id INTEGER PRIMARY KEY, " +
                        "game_id INTEGER, " +
                        "rec_id INTEGER, " +
                        "position VARCHAR, " +
                        "package_name VARCHAR, " +
                        "notice_id INTEGER, " +
                        "cur_time INTEGER  )");
            } catch (Exception e) {
                Logger.error("LGAppLog", "create db exception " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.e("BaseLogReaper", "onUpgrade: oldversion =" + oldVersion + "  newVersion =" + newVersion);
            // Only versions below 2 are handled; they gain cross_promotion, and the other tables
            // are left as they are.
            if (oldVersion < 2) {
                try {
                    db.execSQL("CREATE TABLE cross_promotion (" +
                            "rec_id INTEGER PRIMARY KEY , " +
                            "app_id VARCHAR, " +
                            "download_url VARCHAR, " +
                            "video_url VARCHAR, " +
                            "pkg_name VARCHAR, " +
                            "title VARCHAR, " +
                            "start_download INTEGER, " +
                            "video_download INTEGER, " +
                            "game_id INTEGER, " +
                            "video_local_path VARCHAR, " +
                            "show_count INTEGER, " +
                            "game_name VARCHAR  )");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * replace on the primary key keeps one row per announcement, so show_time holds the time of
     * the latest call for that id. Exceptions are only logged, and only in debug mode.
     */
    public synchronized void insertAnnounceRecord(AnnounceInfo info) {
        if (database != null && database.isOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("announce_id", info.id);
                cv.put("show_time", System.currentTimeMillis());
                database.replace("announce_record", null, cv);
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Log.e("BaseDBHelper", "insertAnnounce: " + e.getMessage());
                }
            }
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
    }

    /**
     * Returns the last recorded show time in milliseconds, or -1 when the announcement was never
     * recorded, the read fails or the database is unavailable. The id is bound as text and
     * converted for comparison with the integer key.
     */
    public synchronized long getAnnounceShowTime(String id) {
        if (database != null && database.isOpen()) {
            Cursor cr = null;
            long showTime = -1;
            try {
                String where = "announce_id  = ? ";
                String[] args = {id};
                cr = database.query("announce_record", ANNOUNCE_RECORD_COLUMNS, where, args, null, null, null);
                if (cr.moveToFirst()) {
                    showTime = cr.getLong(cr.getColumnIndex("show_time"));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                closeCursor(cr);
            }
            return showTime;

        } else {
            Logger.debug("LGAppLog", "db not establish and open");
            return -1;
        }
    }


    /**
     * Trimming runs before the insert, so up to 201 rows can exist right after it; replace keyed
     * on the view token overwrites an event with the same token.
     */
    public synchronized void insertDownloadEvent(DownloadManager.DownloadEventInfo eventInfo) {
        if (database != null && database.isOpen()) {
            trimDownloadEvents();
            try {
                ContentValues cv = new ContentValues();
                cv.put("id", eventInfo.viewToken);
                cv.put("rec_id", eventInfo.recId);
                cv.put("game_id", eventInfo.gameId);
                cv.put("position", eventInfo.position);
                cv.put("notice_id", eventInfo.noticeId);
                cv.put("package_name", eventInfo.recPackageName);
                // cur_time records the insertion time; getDownloadEvent does not read it back.
                cv.put("cur_time", System.currentTimeMillis());
                database.replace("download_event", null, cv);
            } catch (Exception e) {
                Logger.error("BaseDBHelper", "insertAnnounce: " + e.getMessage());
            }
        } else {
            Logger.debug("LGAppLog", "db not establish and open");
        }
    }

    /**
     * Looks up by view token; returns null when no row matches, on error or when the database is
     * unavailable.
     */
    public synchronized DownloadManager.DownloadEventInfo getDownloadEvent(long id) {
        if (database != null && database.isOpen()) {
            Cursor cr = null;
            DownloadManager.DownloadEventInfo info = null;
            try {
                String where = "id  = ? ";
                String[] args = {id + ""};
                cr = database.query("download_event", DOWNLOAD_EVENT_COLUMNS, where, args, null, null, null);
                if (cr.moveToFirst()) {
                    info = new DownloadManager.DownloadEventInfo();
                    info.viewToken = cr.getLong(cr.getColumnIndex("id"));
                    info.recId = cr.getLong(cr.getColumnIndex("rec_id"));
                    info.gameId = cr.getLong(cr.getColumnIndex("game_id"));
                    info.position = cr.getString(cr.getColumnIndex("position"));
                    info.noticeId = cr.getLong(cr.getColumnIndex("notice_id"));
                    info.recPackageName = cr.getString(cr.getColumnIndex("package_name"));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                closeCursor(cr);
            }
            return info;

        } else {
            Logger.debug("LGAppLog", "db not establish and open");
            return null;
        }
    }

    private static final int MAX_DOWNLOAD_EVENTS = 200;

    // keeps only the newest MAX_DOWNLOAD_EVENTS download events
    public synchronized void trimDownloadEvents() {
        try {
            if (database != null) {
                // The subquery orders by id descending and uses SQLite's LIMIT offset,count form
                // with a count of -1, meaning no limit, so it selects every row after the 200
                // highest ids. Newest therefore means the largest view token, not the latest
                // cur_time.
                String deleteSql = "id in (select id from download_event order by id desc limit " + MAX_DOWNLOAD_EVENTS + ",-1)";
                database.delete("download_event", deleteSql, null);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * The header fields that the copy in batchSessionLogs keeps. None here, so only the version
     * fields are present unless a subclass returns header names.
     */
    protected String[] getHeaderFieldNames() {
        return new String[0];
    }
}
