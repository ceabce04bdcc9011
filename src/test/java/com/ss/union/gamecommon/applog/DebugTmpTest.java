package com.ss.union.gamecommon.applog;

import static com.ss.union.gamecommon.applog.AppLogHost.REPORTER;

import android.net.ConnectivityManager;

import com.cysaren.jinx.testing.TestHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        AppLogHost.network(ConnectivityManager.TYPE_WIFI);
        TestHost.initSdk();
        REPORTER.reportEventType(AppLogHost.app(), "click_start", "a");
        Thread.sleep(3000);
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.out.println("THREAD " + e.getKey().getName());
            for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
        }
        System.out.println("BODIES " + TestHost.service().logBodies());
    }
}
