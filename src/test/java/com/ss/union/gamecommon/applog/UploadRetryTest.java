/*
 * Puts a queue row stamped one day ago into the log database, starts the SDK on Wi-Fi and waits
 * until the service receives it. It then stops the service and reports an event whose post cannot
 * succeed. The test polls that row's retry_count, keeping the highest value seen, until the row is
 * gone. The highest must be 5, and the event table must be empty.
 */
package com.ss.union.gamecommon.applog;

import static com.ss.union.gamecommon.applog.AppLogHost.REPORTER;
import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.sdk.common.report.ReporterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A queued log is posted for days; one the service does not take is kept for retries, then dropped. */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {

    @Test
    public void dayOldLogIsPostedAndAFailedOneRetriedFiveTimesThenDropped() throws Exception {
        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        AppLogHost.setting("batch_event_interval", 200);
        // Opening the database first makes the SDK create its tables, so the insert below has a
        // queue table.
        ReporterFactory.getLogDatabase(AppLogHost.app());
        AppLogHost.execute("INSERT INTO queue (value, timestamp, retry_count, retry_time, log_type) VALUES (?, ?, 0, 0, 0)",
                "{\"day_old\":true}", System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        TestHost.initSdk();
        TestHost.await(() -> TestHost.service().logBodies().contains("{\"day_old\":true}"));
        TestHost.service().stop();

        REPORTER.reportEventType(AppLogHost.app(), "click_start", "lost");
        int[] most = {-1};
        TestHost.await(() -> {
            String retries = AppLogHost.query("SELECT retry_count FROM queue");
            // A missing row reads as -1, so the maximum only rises from values actually seen.
            most[0] = Math.max(most[0], retries == null ? -1 : Integer.parseInt(retries));
            // most[0] >= 0 requires the row to have been seen at least once before its
            // disappearance can end the wait.
            return most[0] >= 0 && retries == null;
        });
        assertEquals(5, most[0]);
        assertEquals("0", AppLogHost.query("SELECT count(*) FROM event"));
    }
}
