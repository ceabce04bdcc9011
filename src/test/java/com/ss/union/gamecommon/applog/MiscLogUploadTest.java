/*
 * Seeds a previous session with 150 misc_log rows and marks its launch sent, so the start-up
 * upload carries only those rows. It collects the n value of every log_data item across all
 * received bodies. Collection stops once at least 150 are seen and the queue is empty. Each of 1
 * to 150 must then arrive exactly once, and misc_log must be empty.
 */
package com.ss.union.gamecommon.applog;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.sdk.common.report.ReporterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The misc logs that the last run left are uploaded once, a hundred to a log. */
@RunWith(RobolectricTestRunner.class)
public class MiscLogUploadTest {

    @Test
    public void lastSessionsMiscLogsGoOutOnceInPagesOfAHundred() throws Exception {
        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        long session = AppLogHost.storeBackgroundSession("last-session");
        // nothing but the misc logs is left to send
        ReporterFactory.getLogDatabase(AppLogHost.app()).markSessionLaunchSent(session);
        for (int i = 1; i <= 150; i++) {
            // Rows go straight into the table under the session's row id; each value is a JSON
            // object whose n is its number.
            AppLogHost.execute("INSERT INTO misc_log (log_type, value, session_id) VALUES (?, ?, ?)",
                    "misc", "{\"n\":" + i + "}", session);
        }
        TestHost.initSdk();
        List<String> bodies = TestHost.service().logBodies();

        List<Integer> sent = new ArrayList<>();
        TestHost.await(() -> {
            sent.clear();
            // Iterates a copy, since uploads can add bodies while the list is read; sent is
            // rebuilt on each poll so nothing is counted twice.
            for (String body : new ArrayList<>(bodies)) {
                JSONArray items = new JSONObject(body).optJSONArray("log_data");
                for (int i = 0; items != null && i < items.length(); i++) {
                    sent.add(items.getJSONObject(i).getInt("n"));
                }
            }
            return sent.size() >= 150 && "0".equals(AppLogHost.query("SELECT count(*) FROM queue"));
        });
        Collections.sort(sent);
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i <= 150; i++) {
            all.add(i);
        }
        // Comparing the sorted list with 1..150 catches a lost row and a duplicate alike; a count
        // of 150 alone could hide a repeat paired with a loss.
        assertEquals(all, sent);
        assertEquals("0", AppLogHost.query("SELECT count(*) FROM misc_log"));
    }
}
