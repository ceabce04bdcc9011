package com.ss.union.sdk.common.stats;

import android.content.Context;

import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.common.report.ReporterFactory;

/**
 * Records that a notice was shown, so the next start does not show it again.
 */
public class AnnounceRecorder {
    private static AnnounceRecorder instance;
    private final Context appContext;

    private AnnounceRecorder(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized AnnounceRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AnnounceRecorder(context);
        }
        return instance;
    }

    public void record(AnnounceInfo info) {
        // Records go into the same LogDatabase as the event logs.
        ReporterFactory.getLogDatabase(appContext).insertAnnounceRecord(info);
    }
}
