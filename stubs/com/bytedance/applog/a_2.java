// Stand-in for the analytics library's facade: keeps ids, params, events and observers in memory, and on start hands out a device id and tells the observers.
package com.bytedance.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Device and install ids are made locally from random numbers here, where the real analytics
 * library gets them from its device-registration service.
 */
public final class a_2 {
    /** What the app recorded, oldest first: {"event": name, "params": {..}} and the extra ids given. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> netParams = new ConcurrentHashMap<>();
    private static final Map<String, Object> headerInfo = new ConcurrentHashMap<>();
    private static final JSONObject abConfig = new JSONObject();
    private static b_2 config;
    private static volatile String did;
    private static String iid;
    private static String ssid;
    private static String clientUdid;
    private static String openUdid;
    private static String userUniqueId;
    private static String abSrvVersion;
    private static boolean autoActive = true;
    private static boolean activated;

    private a_2() {
    }

    /** Start: the ids are made once per process (a change from none), later starts load them. */
    public static void a(Context context, b_2 appConfig) {
        config = appConfig;
        boolean made = did == null;
        if (made) {
            Random random = new Random();
            // The shift leaves a 40-bit value, at most 1099511627775, so each id runs from
            // 1000000000000 to 2099511627775 and always has 13 digits.
            did = String.valueOf(1000000000000L + (random.nextLong() >>> 24));
            iid = String.valueOf(1000000000000L + (random.nextLong() >>> 24));
            ssid = UUID.randomUUID().toString();
            clientUdid = UUID.randomUUID().toString();
            openUdid = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
        }
        activated |= autoActive;
        for (IDataObserver observer : observers) {
            if (made) {
                observer.onIdChanged("", did, "", iid, "", ssid);
            } else {
                observer.onIdLoaded(did, iid, ssid);
            }
        }
    }

    /** Flush: nothing is buffered here. */
    public static void a() {
    }

    public static void a(String uniqueId) {
        userUniqueId = uniqueId;
    }

    /** Adds the ids and custom params to the url's query when asked to. */
    public static String a(String url, boolean addCommonParam, IAppParam param) {
        if (!addCommonParam || url == null) {
            return url;
        }
        Map<String, String> query = new HashMap<>(netParams);
        if (did != null) {
            query.put("device_id", did);
            query.put("iid", iid);
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }

    public static void a(String key, String value) {
        netParams.put(key, value);
    }

    public static void a(HashMap<String, Object> info) {
        headerInfo.putAll(info);
    }

    public static void b(String version) {
        abSrvVersion = version;
    }

    @SuppressWarnings("unchecked")
    public static <T> T a(String key, T defaultValue) {
        Object value = abConfig.opt(key);
        return value != null ? (T) value : defaultValue;
    }

    public static JSONObject b() {
        return abConfig;
    }

    public static String c() {
        return abSrvVersion;
    }

    public static void a(String event, JSONObject params) {
        record(event, params, null, null, null, false);
    }

    public static void a(String event, Bundle params) {
        record(event, toJson(params), null, null, null, false);
    }

    public static void a(String event, JSONObject params, String appId, String deviceId, String qualcommDid) {
        record(event, params, appId, deviceId, qualcommDid, false);
    }

    public static void a(String event, Bundle params, String appId, String deviceId, String qualcommDid) {
        record(event, toJson(params), appId, deviceId, qualcommDid, false);
    }

    public static void b(String event, JSONObject params) {
        record(event, params, null, null, null, true);
    }

    public static void a(boolean auto) {
        autoActive = auto;
    }

    public static boolean e() {
        return autoActive;
    }

    public static void f() {
        activated = true;
    }

    public static String g() {
        return did;
    }

    /** No hardware id on this device. */
    public static String h() {
        return null;
    }

    public static String i() {
        return iid;
    }

    public static String j() {
        return ssid;
    }

    public static String k() {
        return userUniqueId;
    }

    public static String l() {
        return clientUdid;
    }

    public static String m() {
        return openUdid;
    }

    public static void a(IDataObserver observer) {
        observers.add(observer);
    }

    public static void b(IDataObserver observer) {
        observers.remove(observer);
    }

    /** One observer that passes everything on to the added ones. */
    public static IDataObserver n() {
        return new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                for (IDataObserver o : observers) {
                    o.onIdLoaded(did, iid, ssid);
                }
            }

            @Override
            public void onIdChanged(String did, String newDid, String iid, String newIid, String ssid, String newSsid) {
                for (IDataObserver o : observers) {
                    o.onIdChanged(did, newDid, iid, newIid, ssid, newSsid);
                }
            }

            @Override
            public void onConfigChanged(JSONObject config) {
                for (IDataObserver o : observers) {
                    o.onConfigChanged(config);
                }
            }

            @Override
            public void onAbConfigChanged(JSONObject abConfig, String message) {
                for (IDataObserver o : observers) {
                    o.onAbConfigChanged(abConfig, message);
                }
            }
        };
    }

    private static void record(String event, JSONObject params, String appId, String deviceId, String qualcommDid, boolean misc) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("event", event);
            entry.put("params", params != null ? params : new JSONObject());
            entry.putOpt("app_id", appId);
            entry.putOpt("device_id", deviceId);
            entry.putOpt("qualcomm_did", qualcommDid);
            if (misc) {
                entry.put("misc", true);
            }
            // Events stay in this in-memory list and are never sent anywhere, where the real
            // library uploads them.
            events.add(entry);
        } catch (Exception ignored) {
        }
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }
}
