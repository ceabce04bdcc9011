// Stand-in for the Unity plug-in library's bridge: hands every message from Unity to the registered plug-ins.
package com.sdkplugin.bridge;

import com.sdkplugin.extend.PluginBasic;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class U3DBridge {
    private static final List<PluginBasic> listeners = new CopyOnWriteArrayList<PluginBasic>();

    private U3DBridge() {
    }

    public static void setListener(PluginBasic plugin) {
        if (!listeners.contains(plugin)) listeners.add(plugin);
    }

    /** Unity's one entry: a command with its JSON data (may be null or empty). */
    public static void msgFromU3D(String cmd, String json) throws JSONException {
        JSONObject data = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        for (PluginBasic plugin : listeners) {
            plugin.onMsgFromU3D(cmd, data);
        }
    }
}
