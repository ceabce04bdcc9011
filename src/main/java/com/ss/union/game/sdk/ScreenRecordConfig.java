/*
 * Keeps screen-recording settings in a private SharedPreferences file named sp_game_sdk_context,
 * behind a process-wide singleton. The Context overload of getInstance creates it; the no-argument
 * overload only returns it and throws if that has not happened. Package-private setters store
 * values that the public getters read back, with fixed defaults when nothing is stored.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.union.sdk.videoshare.VideoShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordConfig {
    private SharedPreferences prefs;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ScreenRecordConfig instance = null;
    private static String KEY_OPTION_ERRNO = "key_option_errno";
    private static String KEY_R_S_STATUS = "key_r_s_status";
    private static String KEY_R_S_MSG = "key_r_s_msg";
    private static String KEY_R_S_CODE = "key_r_s_code";
    private static String KEY_R_S_VIDEO_CONFIG = "key_r_s_video_config";

    /**
     * Locks on VideoShareManager.class; the first caller's Context is kept and later ones are
     * ignored.
     */
    public static ScreenRecordConfig getInstance(Context ctx) {
        if (instance == null) {
            synchronized (VideoShareManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordConfig(ctx);
                }
            }
        }
        return instance;
    }

    private ScreenRecordConfig(Context ctx) {
        this.prefs = ctx.getSharedPreferences("sp_game_sdk_context", Context.MODE_PRIVATE);
    }

    public static ScreenRecordConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Game SDK not init, please use {LGSDK.init()} init");
        }
        return instance;
    }

    void setErrorCode(int code) {
        putInt(KEY_OPTION_ERRNO, code);
    }

    void setRecordSwitch(boolean enabled) {
        putBoolean(KEY_R_S_STATUS, enabled);
    }

    public boolean isRecordSwitchOn() {
        return getBoolean(KEY_R_S_STATUS, false);
    }

    void setRecordCode(int code) {
        putInt(KEY_R_S_CODE, code);
    }

    public int getRecordCode() {
        // -202 when no code has been stored.
        return getInt(KEY_R_S_CODE, -202);
    }

    void setRecordMsg(String message) {
        putString(KEY_R_S_MSG, message);
    }

    public String getRecordMsg() {
        // A fixed default message is returned when none has been stored.
        return getString(KEY_R_S_MSG, "您好，您的系统暂不支持录屏服务");
    }

    void setVideoConfigJson(String json) {
        putString(KEY_R_S_VIDEO_CONFIG, json);
    }

    /**
     * Returns a new default VideoConfig for empty or unparsable JSON, else a freshly parsed one;
     * each call builds a new object, so edits to it are not saved.
     */
    public ScreenRecordSwitch.VideoConfig getVideoConfig() {
        ScreenRecordSwitch.VideoConfig videoConfig = new ScreenRecordSwitch.VideoConfig();
        try {
            String json = getString(KEY_R_S_VIDEO_CONFIG, "");
            if (TextUtils.isEmpty(json)) {
                return videoConfig;
            }
            videoConfig.parseVideoConfig(new JSONObject(json));
            return videoConfig;
        } catch (JSONException e) {
            return videoConfig;
        }
    }

    /**
     * apply updates the in-memory values at once and writes to disk asynchronously, so a getter
     * right after a setter sees the new value.
     */
    private void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    private String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    private void putInt(String key, int value) {
        this.prefs.edit().putInt(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }
}
