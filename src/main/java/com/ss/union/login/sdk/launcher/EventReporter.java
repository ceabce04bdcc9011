/*
 * Thin wrapper that sends events through EventTracker.onEvent under a tag fixed at construction.
 * The convenience methods narrow down to reportEventDetails, passing zero for the code and
 * download id and no extra map, while reportEvent sends a null payload. All of them drop the call
 * when the context is null or the event name is empty. The static tables hold fixed download event
 * names and result-code message keys.
 */
package com.ss.union.login.sdk.launcher;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.sdk.common.event.EventTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {

    /**
     * Filled once at class load by the static block below.
     */
    public static final Set<String> validEvents = new HashSet<String>();
    private String tag;
    private boolean enabled;

    static {
        validEvents.add("click_start");
        validEvents.add("click_pause");
        validEvents.add("click_continue");
        validEvents.add("click_install");
        validEvents.add("click_open");
        validEvents.add("download_finish");
        validEvents.add("download_failed");
        validEvents.add("install_finish");
        validEvents.add("install_window_show");
        validEvents.add("click_item");
        validEvents.add("click_delete");
    }

    /**
     * 初始化函数
     *
     * @param tag 事件对应的来源
     */
    public EventReporter(String tag) {
        this.tag = tag;
        enabled = true;
    }

    public void reportEvent(Context context, String event) {
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }
        EventTracker.onEvent(context, tag, event, 0, null);
    }

    public void reportEventType(Context context, String event, String eventValue) {
        reportEventCode(context, event, eventValue, 0);
    }

    public void reportEventCode(Context context, String event, String eventValue, int code) {
        reportEventDetails(context, event, eventValue, code, 0L, null);
    }

    /**
     * Builds the payload from the non-empty parts. For example, eventValue "x", code 0 and extra
     * {"a":1, "":2, "b":null} give {"event_type_value":"x","a":1}: code 0, empty keys and null
     * values are left out. Extra entries are put last, so they can overwrite event_type_value or
     * error_code.
     */
    public void reportEventDetails(Context context, String event, String eventValue, int code,
            long downloadId, Map<String, Object> extra) {
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventValue)) {
                jsonObject.put("event_type_value", eventValue);
            }
            if (code != 0) {
                jsonObject.put("error_code", code);
            }

            if (extra != null && !extra.isEmpty() ) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    String k = entry.getKey();
                    Object v = entry.getValue();
                    if (!TextUtils.isEmpty(k) && v != null) {
                        jsonObject.put(k, v);
                    }
                }
            }
        } catch (JSONException e) {
            // If a put fails, the payload built so far is still sent.
            e.printStackTrace();
        }

        EventTracker.onEvent(context, tag, event, downloadId, jsonObject);
    }

    /**
     * Maps negative result codes to message key strings; a code that is not listed gives null from
     * get().
     */
    public static class DouyinErrorMessages {

        public static Map<Integer, String> messages = new HashMap<Integer, String>();

        static {
            messages.put(-1, "douyin_common_error");
            messages.put(-2, "douyin_user_cancel_error");
            messages.put(-3, "douyin_send_fail");
            messages.put(-4, "douyin_auth_denied");
            messages.put(-5, "douyin_unsupported");
            messages.put(-1001, "douyin_app_un_installed");
            messages.put(-1002, "douyin_app_un_sup");
        }
    }
}
