/*
 * Seeds a background session as the previous run would leave it, then starts the SDK on Wi-Fi. The
 * first uploaded log must carry that session id with is_background true, both in its launch entry
 * and in its first event. The upload for the second event has no launch, so the launch is sent
 * once.
 */
package com.ss.union.gamecommon.applog;

import static com.ss.union.gamecommon.applog.AppLogHost.REPORTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session that began in the background is reported so. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLaunchTest {

    @Test
    public void backgroundSessionLaunchIsMarkedAndSentOnce() throws Exception {
        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        // Stored before initSdk so the SDK finds it as the last session when it starts.
        AppLogHost.storeBackgroundSession("background-session");
        TestHost.initSdk();
        List<String> bodies = TestHost.service().logBodies();

        REPORTER.reportEventType(AppLogHost.app(), "click_start", "a");
        TestHost.await(() -> bodies.size() == 1);
        JSONObject log = new JSONObject(bodies.get(0));
        JSONObject launch = log.getJSONArray("launch").getJSONObject(0);
        assertEquals("background-session", launch.getString("session_id"));
        assertTrue(launch.getBoolean("is_background"));
        assertEquals("background-session", log.getJSONArray("event").getJSONObject(0).getString("session_id"));

        REPORTER.reportEventType(AppLogHost.app(), "click_pause", "b");
        TestHost.await(() -> bodies.size() == 2);
        // A null launch means the launch was not repeated after the first upload.
        assertTrue(new JSONObject(bodies.get(1)).isNull("launch"));
    }
}
