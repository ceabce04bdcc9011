/*
 * Sets session_interval to 15000 ms before start and reports two events at once. It reports a
 * third after sleeping 15100 ms, just past the interval. The first two uploaded events must share
 * a session id and the third must not.
 */
package com.ss.union.gamecommon.applog;

import static com.ss.union.gamecommon.applog.AppLogHost.REPORTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events share a session until session_interval has passed. */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {

    @Test
    public void sessionIsRenewedAfterSessionInterval() throws Exception {
        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        // Settings are read when the analytics start, so this must be stored before initSdk.
        AppLogHost.setting("session_interval", 15000);
        TestHost.initSdk();
        List<String> bodies = TestHost.service().logBodies();

        REPORTER.reportEventType(AppLogHost.app(), "click_start", "a");
        REPORTER.reportEventType(AppLogHost.app(), "click_pause", "b");
        TestHost.await(() -> AppLogHost.uploadedEvents(bodies).length() == 2);
        // Real time passes here; 15100 ms is 100 ms past the interval, enough for the next event
        // to fall outside the session.
        Thread.sleep(15100);
        REPORTER.reportEventType(AppLogHost.app(), "click_continue", "c");
        TestHost.await(() -> AppLogHost.uploadedEvents(bodies).length() == 3);

        JSONArray events = AppLogHost.uploadedEvents(bodies);
        String first = events.getJSONObject(0).getString("session_id");
        assertEquals(first, events.getJSONObject(1).getString("session_id"));
        assertNotEquals(first, events.getJSONObject(2).getString("session_id"));
    }
}
