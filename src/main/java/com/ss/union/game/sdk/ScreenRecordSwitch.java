/*
 * Holds a screen-record option parsed from a JSON response. parseOption reads the top-level status
 * and, only when it is 0, the record_screen_switch flags and the video_config block, which
 * VideoConfig turns into typed fields. VideoConfig can also rebuild a JSON object from those
 * fields with toJson.
 */
package com.ss.union.game.sdk;

import com.ss.union.gamecommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordSwitch {
    private static final String TAG = "ScreenRecordSwitch";
    int code = 0;
    boolean enabled = false;
    String message;
    /**
     * -1 until parsed, and stays -1 when status is missing or not numeric.
     */
    int status = -1;
    VideoConfig videoConfig = new VideoConfig();

    public static class VideoConfig {
        public JSONObject rawJson = new JSONObject();
        public boolean useHuaweiEncoding = true;
        public boolean includeAudio = false;
        public String effectUrl;
        public String bgmUrl;
        public String effectChecksum;
        public String bgmChecksum;
        public String sharingTopic;

        /**
         * rawJson keeps the whole object, and sharingTopic becomes "" when absent. Without
         * editing_config it returns early, leaving the other fields at their previous values;
         * effect and bgm overwrite their fields only when present.
         */
        public void parseVideoConfig(JSONObject jsonObject) {
            this.rawJson = jsonObject;
            this.sharingTopic = jsonObject.optString("sharing_topic");
            JSONObject editingCfg = jsonObject.optJSONObject("editing_config");
            if (editingCfg == null) {
                return;
            }
            this.useHuaweiEncoding = editingCfg.optBoolean("use_huawei_encoding", true);
            this.includeAudio = editingCfg.optBoolean("include_audio", false);
            JSONObject videoEffect = editingCfg.optJSONObject("effect");
            if (videoEffect != null) {
                this.effectUrl = videoEffect.optString("download_url");
                this.effectChecksum = videoEffect.optString("checksum");
            }
            JSONObject bgmDict = editingCfg.optJSONObject("bgm");
            if (bgmDict != null) {
                this.bgmUrl = bgmDict.optString("download_url");
                this.bgmChecksum = bgmDict.optString("checksum");
            }
        }

        /**
         * Always writes the effect and bgm objects, but org.json's put with a null value removes
         * the key, so unset URLs and checksums are absent rather than null. Keys in rawJson that
         * no field models are not included.
         */
        public JSONObject toJson() {
            JSONObject videoConfig = new JSONObject();
            try {
                videoConfig.put("sharing_topic", this.sharingTopic);
                JSONObject editingConfig = new JSONObject();
                editingConfig.put("use_huawei_encoding", this.useHuaweiEncoding);
                editingConfig.put("include_audio", this.includeAudio);
                JSONObject videoEffect = new JSONObject();
                videoEffect.put("download_url", this.effectUrl);
                videoEffect.put("checksum", this.effectChecksum);
                JSONObject videoBgm = new JSONObject();
                videoBgm.put("download_url", this.bgmUrl);
                videoBgm.put("checksum", this.bgmChecksum);
                editingConfig.put("effect", videoEffect);
                editingConfig.put("bgm", videoBgm);
                videoConfig.put("editing_config", editingConfig);
                return videoConfig;
            } catch (JSONException ex) {
                // On a JSON error the partly built object is returned rather than null.
                return videoConfig;
            }
        }
    }

    /**
     * Fields are updated in place and never reset, so a second call whose input lacks a block
     * keeps the values from the first; {"status":1} sets status to 1 and changes nothing else.
     */
    public void parseOption(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            this.status = root.optInt("status", -1);
            if (this.status != 0) {
                return;
            }
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONObject screenRecord = data.optJSONObject("record_screen_switch");
            if (screenRecord != null) {
                this.enabled = screenRecord.optBoolean("status", false);
                this.code = screenRecord.optInt("code", 0);
                this.message = screenRecord.optString("message", "");
            }
            JSONObject videoConfigObj = data.optJSONObject("video_config");
            if (videoConfigObj == null) {
                return;
            }
            this.videoConfig.parseVideoConfig(videoConfigObj);
        } catch (Exception e) {
            Logger.error(TAG, "parseOption:" + e.getMessage());
        }
    }
}
