// Stand-in for the Unity plug-in library's base class: holds the game's activity and hands Unity's commands to a plug-in.
package com.sdkplugin.extend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sdkplugin.tools.Tools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PluginBasic {
    private static Activity curActivity;

    /** The data of the plug-in's answer to Unity. */
    protected Map<String, Object> mapData = new HashMap<String, Object>();
    /** A negative level silences logInfo. */
    protected int logLevel = 0;
    protected String logHead = "plugin";

    /** The game's activity hands itself over before Unity sends anything. */
    public static void setCurActivity(Activity activity) {
        curActivity = activity;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public Context getCurContext() {
        return curActivity;
    }

    public void logInfo(String msg) {
        if (logLevel >= 0) Log.i(logHead, msg);
    }

    /** Entry for the bridge: a command that fails is answered with status "fail". */
    public void onMsgFromU3D(String cmd, JSONObject data) {
        try {
            handlerMsg(cmd, data);
        } catch (Exception e) {
            Tools.msg2U3D("fail", String.valueOf(e.getMessage()), cmd, new HashMap<String, Object>());
        }
    }

    /** Commands no plug-in knows are ignored. */
    protected void handlerMsg(String cmd, JSONObject data) throws Exception {
    }
}
