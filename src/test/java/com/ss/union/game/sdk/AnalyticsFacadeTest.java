/*
 * Checks that the device id the analytics library gives after SDK init is the one EventTracker and
 * the SDK context hold, and that LGLogManager's calls reach the library: the user id round-trips,
 * onEventV3 lands in a_2.events with its name and params, and a data observer hears an id load
 * only while it is added.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.a_2;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.sdk.common.event.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analytics library's device id reaches the SDK; LGLogManager drives the library. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFacadeTest {

    @Test
    public void deviceIdFromAnalyticsReachesTrackerAndSdk() {
        GameSdkContext sdk = TestHost.initSdk();
        String did = LGLogManager.getDid();
        assertNotNull(did);
        assertEquals(did, EventTracker.getDeviceId());
        assertEquals(did, sdk.getDeviceId());
    }

    @Test
    public void logManagerCallsReachTheAnalyticsLibrary() throws Exception {
        LGLogManager.setUserUniqueID("player-7");
        assertEquals("player-7", LGLogManager.getUserUniqueID());

        LGLogManager.onEventV3("level_up", new JSONObject().put("level", 3));
        // The newest recorded event is the one just sent.
        JSONObject event = a_2.events.get(a_2.events.size() - 1);
        assertEquals("level_up", event.getString("event"));
        assertEquals(3, event.getJSONObject("params").getInt("level"));

        List<String> loaded = new ArrayList<>();
        IDataObserver observer = new IDataObserver() {
            public void onIdLoaded(String did, String iid, String ssid) {
                loaded.add(did);
            }

            public void onIdChanged(String did, String newDid, String iid, String newIid, String ssid, String newSsid) {
                loaded.add(newDid);
            }

            public void onConfigChanged(JSONObject config) {
            }

            public void onAbConfigChanged(JSONObject abConfig, String message) {
            }
        };
        // The observer records one id load for the init made while it is added, carrying the did
        // that LGLogManager returns; after it is removed, a further init adds nothing.
        LGLogManager.addDataObserver(observer);
        TestHost.initSdk();
        assertEquals(List.of(LGLogManager.getDid()), loaded);
        LGLogManager.removeDataObserver(observer);
        TestHost.initSdk();
        assertEquals(1, loaded.size());
    }
}
