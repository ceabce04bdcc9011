/*
 * Drives the tracker plug-in through U3DBridge after MainActivity starts, and reads what the
 * tracker classes keep in static fields: TeaAgent's config and its pause and resume counts, and
 * EventUtils' event strings.
 */
package com.cysaren.jinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cysaren.jinx.testing.TestHost;
import com.sdkplugin.bridge.U3DBridge;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.lib.EventUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tracker plug-in as Unity drives it through U3DBridge. */
@RunWith(RobolectricTestRunner.class)
public class TrackerPluginTest {

    /**
     * The service is started before the activity, so the SDK that the activity initialises uses
     * it.
     */
    private static ActivityController<MainActivity> startGame() {
        TestHost.service();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void initConfiguresTheTrackerOnceAndLifecycleBeforeItIsIgnored() throws Exception {
        ActivityController<MainActivity> game = startGame();
        // Before ttt_init, pausing and resuming the activity adds to neither count.
        game.pause().resume();
        assertEquals(0, TeaAgent.resumes + TeaAgent.pauses);

        U3DBridge.msgFromU3D("ttt_init", "{\"appId\":1001,\"appName\":\"jinx\",\"channel\":\"test\"}");
        TeaConfig config = TeaAgent.config;
        assertEquals(1001, config.aid);
        assertEquals("jinx", config.appName);
        assertEquals("test", config.channel);
        // A second init with other values keeps the first config object and registers no second
        // time, so there is exactly one register event.
        U3DBridge.msgFromU3D("ttt_init", "{\"appId\":2002,\"appName\":\"other\",\"channel\":\"beta\"}");
        assertSame(config, TeaAgent.config);
        assertEquals(1, EventUtils.events.stream().filter(e -> e.startsWith("register ")).count());

        // After init, one pause and one resume each reach the tracker exactly once.
        game.pause().resume();
        assertEquals(1, TeaAgent.pauses);
        assertEquals(1, TeaAgent.resumes);
    }

    @Test
    public void levelAndPurchaseReachTheTracker() throws Exception {
        startGame();
        U3DBridge.msgFromU3D("ttt_upLev", "{\"lev\":7}");
        U3DBridge.msgFromU3D("ttt_upPurchase",
                "{\"type\":\"gem\",\"name\":\"pack\",\"id\":\"p1\",\"num\":2,\"amount\":600}");
        // Only the last two events are compared, since starting the game may record others before
        // them; the purchase line also holds values that the message did not carry.
        List<String> events = EventUtils.events;
        assertEquals(List.of("update_level 7", "purchase gem pack p1 2 and_jinx rmb true 600"),
                events.subList(events.size() - 2, events.size()));
    }
}
