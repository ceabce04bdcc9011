/*
 * Forwards game messages to the TeaAgent analytics library. handlerMsg maps each command string to
 * a private handler, reading payload fields with a default of 0 or "" when a key is absent, and
 * passes unknown commands to the base class. Init configures and starts TeaAgent once and records
 * a registration. The _isInited flag then gates the onResume and onPause forwarding, and
 * getInstance lazily creates one shared instance.
 */
package com.cysaren.jinx.ttt;

import android.content.Context;

import com.sdkplugin.extend.PluginBasic;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfig;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

// 头条统计插件
public class SDKPlgTTTracker extends PluginBasic {
    public static final String CMD_Init = "ttt_init";
    public static final String CMD_UpLev = "ttt_upLev";
    public static final String CMD_UpPurchase = "ttt_upPurchase";

    private boolean _isInited = false;

    /**
     * A missing key is not an error: {"lev":5} sent as ttt_upLev reports level 5, while {} reports
     * level 0.
     */
    protected void handlerMsg(String msgStr, JSONObject data) throws Exception {

        if (msgStr.equals(CMD_Init)) {
            _onInit(
                    data.has("appId") ? data.getInt("appId") : 0,
                    data.has("appName") ? data.getString("appName") : "",
                    data.has("channel") ? data.getString("channel") : ""
            );
        } else if (msgStr.equals(CMD_UpLev)) {
            _onUpLev(
                    data.has("lev") ? data.getInt("lev") : 0
            );
        } else if (msgStr.equals(CMD_UpPurchase)) {
            _onUpPurchase(
                    data.has("type") ? data.getString("type") : "",
                    data.has("name") ? data.getString("name") : "",
                    data.has("id") ? data.getString("id") : "",
                    data.has("num") ? data.getInt("num") : 0,
                    data.has("amount") ? data.getInt("amount") : 0
            );
        } else
            super.handlerMsg(msgStr, data);
    }

    private void _onInit(int appId, String appName, String channel) {
        // Repeated ttt_init messages are ignored, so the SDK keeps the values from the first one.
        if (_isInited) return;
        _isInited = true;
        // 应用内的唯一AppID，可以在网站上创建
        TeaConfig teaConfig = TeaConfigBuilder.create(getCurContext())
                .setAppName(appName) // 应用名称
                .setChannel(channel)  // 发布渠道，eg: Oppo
                .setAid(appId) // 同appid
                .createTeaConfig();
        TeaAgent.init(teaConfig);
        EventUtils.setRegister("and_jinx", true); //注册成功
    }

    private void _onUpLev(int lev) {
        EventUtils.setUpdateLevel(lev);
    }

    private void _onUpPurchase(String pType, String pName, String pId, int pNum, int pAmount) {
        // The count and amount pass through unchanged as integers, with the currency fixed to
        // "rmb" and a literal true flag.
        EventUtils.setPurchase(pType, pName, pId, pNum, "and_jinx", "rmb", true, pAmount);

    }

    public void onResume(Context ctx) {
        // Lifecycle calls made before ttt_init do nothing.
        if (!_isInited) return;
        TeaAgent.onResume(ctx);
    }

    public void onPause(Context ctx) {
        if (!_isInited) return;
        TeaAgent.onPause(ctx);
    }


    {
        // Runs on every construction and sets the logging fields inherited from the base class.
        logLevel = 0;
        logHead = "ttTracker";
    }

    private static SDKPlgTTTracker _instance = null;

    public static SDKPlgTTTracker getInstance() {
        // Creates the instance on the first call and returns that same object afterwards.
        if (_instance == null) _instance = new SDKPlgTTTracker();
        return _instance;
    }
}
