// Stand-in for the Unity plug-in library's tools: sends an answer to Unity, here one JSON line on System.out.
package com.sdkplugin.tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class Tools {
    private Tools() {
    }

    public static void msg2U3D(String status, String msg, String cmd, Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("msg", msg);
            json.put("cmd", cmd);
            json.put("data", new JSONObject(data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        System.out.println(json.toString());
        System.out.flush();
    }
}
