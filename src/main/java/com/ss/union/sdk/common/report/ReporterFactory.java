package com.ss.union.sdk.common.report;

import android.content.Context;

import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.download.DownloadManager;

/**
 * Hands out the process's one LogDatabase, and a reporter that keeps download events and the
 * state of cross promotions in it.
 */
public class ReporterFactory {
    private static LogDatabase logDatabase;
    private static ReporterFactory instance;

    private final LogDatabase db;

    private ReporterFactory(LogDatabase db) {
        this.db = db;
    }

    /**
     * Being synchronized, the tracker and the reporter get one shared database.
     */
    public static synchronized LogDatabase getLogDatabase(Context context) {
        if (logDatabase == null) {
            // The header is asked of EventTracker at each use, so it follows params filled in
            // after this database is made.
            logDatabase = new LogDatabase(context.getApplicationContext()) {
                @Override
                protected String[] getHeaderFieldNames() {
                    return EventTracker.headerFields();
                }
            };
        }
        return logDatabase;
    }

    public static synchronized ReporterFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ReporterFactory(getLogDatabase(context));
        }
        return instance;
    }

    /** The promotion is done with (installed, or its window closed unused): it is retired. */
    public void report(long recId) {
        // The id is narrowed to int, keeping only its low 32 bits. For example, 4294967297 becomes
        // 1.
        db.deleteCrossPromotion((int) recId);
    }

    /** Records whether the promotion's download was started. */
    public void report(long recId, boolean startDownload) {
        // The id gets the same int narrowing as above.
        db.updateCrossPromotionStartDownload((int) recId, startDownload);
    }

    public void putEventInfo(DownloadManager.DownloadEventInfo info) {
        db.insertDownloadEvent(info);
    }

    public DownloadManager.DownloadEventInfo getEventInfo(long viewToken) {
        return db.getDownloadEvent(viewToken);
    }
}
