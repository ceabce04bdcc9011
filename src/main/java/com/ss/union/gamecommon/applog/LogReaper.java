package com.ss.union.gamecommon.applog;

import android.content.Context;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.SdkPaths;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.download.HttpUtils;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Consumer of AppLogManager's event queue: packs sessions and their events into queued logs
 * (LogDatabase.batchSessionLogs), then posts every queued log to the log path. A log that fails
 * is kept or dropped as LogDatabase.updateQueueRetry decides, and is tried again on a quiet round.
 */
public class LogReaper extends Thread {
    private static final String TAG = "LogReaper";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    // round length when events are not batched
    private static final long RETRY_INTERVAL_MS = 60000L;

    private final Context context;
    private final LinkedList<LogRecords.LogEvent> queue;
    private final AtomicBoolean flushing;
    private final AppLogManager.SessionListener listener;
    private final LogRecords.SessionInfo launchSession;
    /**
     * One-element array so batchSessionLogs can update the last deleted event id. It is kept
     * across calls for the thread's life.
     */
    private final long[] lastDeleteEventId = new long[1];
    private final OkHttpClient client = HttpUtils.createClient();
    /**
     * Volatile because other threads set these while this thread reads them every round.
     */
    private volatile JSONObject header;
    private volatile long batchEventInterval;
    private volatile int sendLaunchTimely;
    // a session whose events wait for the batch interval
    private LogRecords.SessionInfo pendingSession;
    private long lastBatchTime;

    public LogReaper(Context context, JSONObject header, LinkedList<LogRecords.LogEvent> queue, AtomicBoolean flushing,
                     AppLogManager.SessionListener listener, LogRecords.SessionInfo launchSession) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.queue = queue;
        this.flushing = flushing;
        this.listener = listener;
        this.launchSession = launchSession;
    }

    public void updateHeader(JSONObject header) {
        this.header = header;
    }

    /** With an interval above 0, the events of a session are packed at most once per interval. */
    public void setBatchEventInterval(long interval) {
        this.batchEventInterval = interval;
    }

    /** Above 0, a session's launch is packed at once instead of waiting for the batch interval. */
    public void setSendLaunchTimely(int timely) {
        this.sendLaunchTimely = timely;
    }

    @Override
    public void run() {
        LogDatabase db = ReporterFactory.getLogDatabase(context);
        // Expired queued logs are removed before the first send.
        db.deleteExpiredQueueLogs();
        // failed logs are tried again only on a round without new work (and at start)
        boolean retry = true;
        // Checked once per round, so a stop can take up to one round length unless the queue is
        // notified.
        while (!AppLogManager.stopped) {
            sendQueuedLogs(db, retry);
            LogRecords.LogEvent event;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        // A notify on the queue ends the wait early. An interrupt is swallowed and
                        // the round goes on.
                        queue.wait(roundLength());
                    } catch (InterruptedException e) {
                    }
                }
                // null after a timed-out wait, which makes the round quiet.
                event = queue.poll();
            }
            retry = event == null;
            if (event != null) {
                handle(db, event);
            }
            // Packs a deferred session once its interval has passed, even on a quiet round. With
            // interval 30000 and the last pack at 1000, an event at 11000 is deferred and packed
            // on the first round ending at or after 31000.
            if (pendingSession != null && batchDue()) {
                batch(db, pendingSession, null, true, false);
            }
        }
    }

    private long roundLength() {
        // With batching on, a round lasts the interval, so a deferred session is packed close to
        // when it is due.
        return batchEventInterval > 0 ? batchEventInterval : RETRY_INTERVAL_MS;
    }

    private boolean batchDue() {
        // With an interval of 0 this is always true.
        return System.currentTimeMillis() - lastBatchTime >= batchEventInterval;
    }

    private void handle(LogDatabase db, LogRecords.LogEvent event) {
        if (event instanceof LogRecords.EventItem) {
            LogRecords.SessionInfo session = ((LogRecords.EventItem) event).session;
            // Deferred only while batching is on, the interval has not passed, and no timely
            // launch is still owed for the session.
            if (batchEventInterval > 0 && !batchDue() && !(sendLaunchTimely > 0 && !session.launchSent)) {
                session.pendingFlush = true;
                pendingSession = session;
            } else {
                batch(db, session, null, true, false);
            }
        } else if (event instanceof LogRecords.SessionItem) {
            LogRecords.SessionItem item = (LogRecords.SessionItem) event;
            if (item.oldSession != null) {
                // the ended session goes out whole, with the launch of the one that follows it
                batch(db, item.oldSession, item.launchSession, false, true);
            } else if (item.launchSession != null && sendLaunchTimely > 0) {
                // Without sendLaunchTimely, a background launch is not packed on its own here.
                batch(db, item.launchSession, null, false, false);
            }
        } else if (event instanceof LogRecords.LaunchItem) {
            // what the last run left of its session
            if (launchSession != null && launchSession.id == ((LogRecords.LaunchItem) event).sessionId) {
                batch(db, launchSession, null, false, false);
            }
        }
    }

    private void batch(LogDatabase db, LogRecords.SessionInfo session, LogRecords.SessionInfo nextSession,
                       boolean eventsOnly, boolean sessionOver) {
        // Whatever path packs the session, it is no longer deferred.
        if (session == pendingSession) {
            pendingSession = null;
        }
        session.pendingFlush = false;
        // Every pack restarts the batch interval, whichever session it was for.
        lastBatchTime = System.currentTimeMillis();
        String[] content = new String[1];
        // content[0] receives the queued log's text; an id above 0 means a log was queued.
        long id = db.batchSessionLogs(session, nextSession, header, eventsOnly, lastDeleteEventId, content, listener, sessionOver, null);
        if (id > 0) {
            markLaunchSent(db, content[0], session, nextSession);
        }
    }

    /** A launch in a queued log is not packed again: the queue sends it. */
    private static void markLaunchSent(LogDatabase db, String log, LogRecords.SessionInfo... sessions) {
        try {
            // An unreadable log is only logged, and nothing is marked.
            JSONArray launches = new JSONObject(log).optJSONArray("launch");
            for (int i = 0; launches != null && i < launches.length(); i++) {
                String sessionId = launches.getJSONObject(i).optString("session_id");
                for (LogRecords.SessionInfo session : sessions) {
                    // Matches on value, the session's id string, not its row id.
                    if (session != null && sessionId.equals(session.value)) {
                        session.launchSent = true;
                        db.markSessionLaunchSent(session.id);
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "read launch: " + e);
        }
    }

    /** Walks the queue from its first log; logs that failed before are posted only on a retry. */
    private void sendQueuedLogs(LogDatabase db, boolean retry) {
        // Without network there is no attempt, and no retry count changes.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // True only while the queue is walked; cleared in finally, even if the walk throws.
        flushing.set(true);
        try {
            LogRecords.QueueRecord log;
            // The walk ends only when getQueueLog gives null, so each call must return a log past
            // the given id.
            for (long id = 0; (log = db.getQueueLog(id)) != null; id = log.id) {
                // Logs that never failed go every round. Logs with retryCount above 0 go only on a
                // retry round.
                if (retry || log.retryCount == 0) {
                    db.updateQueueRetry(log.id, post(log.value));
                }
            }
        } finally {
            flushing.set(false);
        }
    }

    private boolean post(String body) {
        Request request = new Request.Builder().url(SdkPaths.logPath).post(RequestBody.create(JSON_TYPE, body)).build();
        // Success needs a 2xx answer and a message of "success". An exception counts as a failure,
        // and the response is closed on every path.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful()
                    && "success".equals(new JSONObject(response.body().string()).optString("message"));
        } catch (Exception e) {
            Logger.warn(TAG, "upload failed: " + e);
            return false;
        }
    }
}
