/*
 * Starts MainActivity with the test service running and checks that the SDK context holds
 * MainActivity's app id, app name and channel, and that the SDK version string starts with the
 * context's version followed by a dash.
 */
package com.cysaren.jinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cysaren.jinx.testing.TestHost;
import com.sdkplugin.bridge.U3DBridge;
import com.ss.android.common.applog.TeaAgent;
import com.ss.union.game.sdk.GameSdkContext;
import com.ss.union.game.sdk.LGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startingTheGameInitialisesTheSdkAndHandsTheActivityToThePlugins() throws Exception {
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        GameSdkContext sdk = GameSdkContext.getInstance();
        assertEquals("165001", sdk.getAppId());
        assertEquals("jinx", sdk.getAppName());
        assertEquals("test", sdk.getChannel());
        // The full version string is the failure message, so a mismatch shows it.
        assertTrue(LGSDK.getSDKVersion(), LGSDK.getSDKVersion().matches(sdk.getSdkVersion() + " - .+"));

        // The init's appId differs from the SDK's; here, only the context handed to the tracker is
        // checked.
        U3DBridge.msgFromU3D("ttt_init", "{\"appId\":1001,\"appName\":\"jinx\",\"channel\":\"test\"}");
        assertSame(activity, TeaAgent.config.context);
    }
}
