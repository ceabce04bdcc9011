/*
 * Reports events through the test reporter, first on a mobile network and then on Wi-Fi, and reads
 * both the log database and the bodies the test service received. On mobile the event waits in the
 * event table and nothing is posted. The next event on Wi-Fi sends both events in one body, in
 * report order, with the device id in the header and the stored session's id on each event. The
 * event and queue tables must then empty.
 */
package com.ss.union.gamecommon.applog;

import static com.ss.union.gamecommon.applog.AppLogHost.REPORTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.sdk.common.event.EventTracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events of the SDK are kept in the log database and uploaded on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    @Test
    public void eventWaitsWithoutWifiThenGoesOutWithItsSession() throws Exception {
        AppLogHost.network(ConnectivityManager.TYPE_MOBILE);
        TestHost.initSdk();
        List<String> bodies = TestHost.service().logBodies();

        REPORTER.reportEventDetails(AppLogHost.app(), "click_start", "offline", 0, 41L, null);
        // Storing happens off the test thread, so the count is polled; the empty-bodies check only
        // means something once the row exists.
        TestHost.await(() -> "1".equals(AppLogHost.query("SELECT count(*) FROM event")));
        assertTrue(bodies.isEmpty());

        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        REPORTER.reportEventDetails(AppLogHost.app(), "click_open", "online", 0, 42L, null);
        TestHost.await(() -> bodies.size() == 1);
        JSONArray events = new JSONObject(bodies.get(0)).getJSONArray("event");
        assertEquals(EventTracker.getDeviceId(), new JSONObject(bodies.get(0)).getJSONObject("header").getString("device_id"));
        assertEquals(2, events.length());
        String session = AppLogHost.query("SELECT value FROM session");
        String[] labels = {"click_start", "click_open"};
        String[] values = {"offline", "online"};
        for (int i = 0; i < 2; i++) {
            JSONObject event = events.getJSONObject(i);
            assertEquals("test_tag", event.getString("tag"));
            assertEquals(labels[i], event.getString("label"));
            // Values 41 and 42 were reported in that order, so index i carries 41 + i.
            assertEquals(41 + i, event.getLong("value"));
            assertEquals(values[i], event.getString("event_type_value"));
            assertEquals(session, event.getString("session_id"));
        }
        // Polled because the rows are deleted only after the upload succeeds.
        TestHost.await(() -> "0".equals(AppLogHost.query("SELECT count(*) FROM event"))
                && "0".equals(AppLogHost.query("SELECT count(*) FROM queue")));
    }
}
