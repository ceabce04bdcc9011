// Stand-in for the analytics library's observer of ids and configs.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onIdChanged(String did, String newDid, String iid, String newIid, String ssid, String newSsid);

    void onConfigChanged(JSONObject config);

    void onAbConfigChanged(JSONObject abConfig, String message);
}
