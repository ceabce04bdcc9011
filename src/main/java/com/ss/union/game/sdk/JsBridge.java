package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.union.gamecommon.util.ClipboardUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.announce.AnnounceFragment;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.launcher.ArticleOpener;
import com.ss.union.sdk.common.CommonSdk;
import com.ss.union.sdk.common.event.EventTracker;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge implements MessageHandler.MessageCallback {
    private static final String TAG = "JsBridge";
    // Hosts of bytedance:// URIs that the bridge accepts
    private static Map<String, Boolean> allowedHosts;
    private WeakReference<WebView> webViewRef = null;
    /**
     * Supplies the CommonSdk read by putAppInfo; reportLocalEvent refuses all input while this is
     * null, so later steps use it without a check.
     */
    private AppData hostCallback = null;
    WeakReference<Fragment> fragmentRef = null;
    private WeakReference<Context> contextRef = null;
    private EventReporter logger = new EventReporter("Light_GAME");
    /**
     * Built on the main looper in the constructor, so work queued from the JavaScript thread runs
     * on the main thread, where the WebView is driven; what 10 carries a Uri and what 11 a
     * JsMessage.
     */
    protected Handler handler = null;

    static {
        allowedHosts = new ConcurrentHashMap<>();
        allowedHosts.put("log_event", true);
        allowedHosts.put("open", true);
        allowedHosts.put("download_app", true);
        allowedHosts.put("disable_swipe", true);
        allowedHosts.put("view_image_list", true);
        allowedHosts.put("close_current_page", true);
        allowedHosts.put("private", true);
        allowedHosts.put("dispatch_message", true);
    }

    /**
     * One parsed queue entry: only type "call" is acted on, callbackId may be null, and params is
     * never null once parseMsgQueue has built it.
     */
    protected static class JsMessage {
        public String type;
        String callbackId;
        String func;
        public JSONObject params;
    }

    /**
     * The handler is created here with this instance as its callback, so every posted message
     * comes back to this object's handleMessage.
     */
    public JsBridge(AppData hostCallback, Context context) {
        this.hostCallback = hostCallback;
        this.contextRef = new WeakReference<>(context);
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
    }

    public void setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * Passing null clears the reference, so a later getAnnounceID finds no fragment and sends no
     * callback.
     */
    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragmentRef = new WeakReference<>(fragment);
        } else {
            this.fragmentRef = null;
        }
    }

    public boolean isBridgeUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            if (!"bytedance".equals(uri.getScheme())) {
                return false;
            }
            String host = uri.getHost();
            // A URI without a host yields null, which ConcurrentHashMap rejects with an exception;
            // the catch below turns that into false.
            if (allowedHosts.containsKey(host)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the WebView's JavaScript binder thread, not the main thread, so it only validates
     * and queues. It returns true once the URI is queued, before it is handled; hosts other than
     * private and dispatch_message are accepted here but dropped later by handleUri.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String data) {
        Logger.debug(TAG, "reportLocalEvent: " + data);
        if (this.hostCallback == null || StringUtils.isEmpty(data)) {
            return false;
        }
        boolean result = false;
        try {
            Uri uri = Uri.parse(data);
            if (isBridgeUri(uri)) {
                result = true;
                Message message = this.handler.obtainMessage(10);
                message.obj = uri;
                this.handler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs on the main looper; exceptions are caught for both message kinds so one bad message
     * does not escape to the looper, and only what 11 prints its stack trace.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 10:
                Uri uri = null;
                try {
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }
                    if (uri != null) {
                        handleUri(uri);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 11:
                if (msg.obj instanceof JsMessage) {
                    try {
                        processJsMessage((JsMessage) msg.obj);
                        return;
                    } catch (Exception e2) {
                        ThrowableExtension.printStackTrace(e2);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Forwards the whole URI string only for the private and dispatch_message hosts; every other
     * allowed host ends here with no effect.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                checkBridgeScheme(uri.toString());
            }
        } catch (Exception e) {
            Logger.warn(TAG, "handleUri exception: " + e);
        }
    }

    private WebView getWebView() {
        if (this.webViewRef != null) {
            return this.webViewRef.get();
        }
        return null;
    }

    /**
     * Null when the context has been collected or is not an Activity, such as an Application
     * context; log_event then reports with a null activity.
     */
    private Activity getActivity() {
        Context context = this.contextRef != null ? this.contextRef.get() : null;
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * The JSON text is inlined as the argument of a javascript: URL, so a callback becomes
     * ToutiaoJSBridge._handleMessageFromToutiao({"__msg_type":"callback",...}); nothing happens
     * once the WebView is gone.
     */
    private void dispatchToJs(JSONObject msg) {
        if (msg == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            String js = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + msg.toString() + ")";
            webView.loadUrl(js);
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js_msg " + js);
            }
        }
    }

    public void checkBridgeScheme(String url) {
        if (url == null || !url.startsWith("bytedance://")) {
            return;
        }
        try {
            if (url.equals("bytedance://dispatch_message/")) {
                WebView webView = getWebView();
                if (webView != null) {
                    Log.e(TAG, "checkBridgeSchema: " + url);
                    webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                }
            } else if (url.startsWith("bytedance://private/setresult/")) {
                // format: bytedance://private/setresult/<key>&<base64 payload>
                int resultKeyStart = "bytedance://private/setresult/".length();
                // The search starts after the 30-character prefix, so indexOf gives -1 when there
                // is no '&' and never 0; for .../setresult/SCENE_FETCHQUEUE&abc the key is
                // SCENE_FETCHQUEUE and the result is abc.
                int resultKeyEnd = url.indexOf('&', resultKeyStart);
                if (resultKeyEnd <= 0) {
                    return;
                }
                String key = url.substring(resultKeyStart, resultKeyEnd);
                String result = url.substring(resultKeyEnd + 1);
                // Any other key, or an empty payload after the '&', is ignored.
                if (key.equals("SCENE_FETCHQUEUE") && result.length() > 0) {
                    parseMsgQueue(result);
                }
            }
        } catch (Exception e) {
        }
    }

    private void processJsMessage(JsMessage jsMsg) throws Exception {
        Log.e(TAG, "processJsMsg: " + jsMsg.func);
        if (!"call".equals(jsMsg.type)) {
            return;
        }
        // nativeResult is the same object as jsMsg.params, so fillJsParams writes into the
        // incoming params and the callback echoes them with the added fields.
        JSONObject nativeResult = jsMsg.params;
        boolean needCallback = fillJsParams(jsMsg, nativeResult);
        // The callback goes out before any side effect below, and only when fillJsParams returned
        // true: getAnnounceID with a current announce, or appInfo. No other function gets a
        // callback.
        if (needCallback && !StringUtils.isEmpty(jsMsg.callbackId)) {
            sendCallback(jsMsg.callbackId, nativeResult);
        }
        if ("log_event".equals(jsMsg.func)) {
            String label = nativeResult.optString("label");
            String eventTypeValue = "";
            try {
                eventTypeValue = nativeResult.optString("event_type_value");
            } catch (Exception e) {
            }
            this.logger.reportEventType(getActivity(), label, eventTypeValue);
        } else if ("copyToClipboard".equals(jsMsg.func)) {
            copyToClipboard(jsMsg.params);
        } else if ("download_app".equals(jsMsg.func)) {
            String appName = jsMsg.params.optString("app_name");
            String downloadUrl = jsMsg.params.optString("download_url");
            ArticleOpener.openUrl(downloadUrl, appName, this.contextRef.get(), true);
        } else if ("toast".equals(jsMsg.func)) {
            // get throws when text is absent and the cast fails for a non-string; the exception
            // reaches handleMessage, which prints it.
            String toast = (String) nativeResult.get("text");
            ToastUtils.show(this.contextRef.get(), toast);
        }
    }

    /**
     * Without a content key nothing happens; otherwise a resource-string toast is shown and
     * content, converted by optString, is copied under the label copyToClipboard.
     */
    private void copyToClipboard(JSONObject object) {
        if (!object.has("content")) {
            return;
        }
        ToastUtils.show(this.contextRef.get(), ResourceUtils.getInstance().getResourceId("string", "game_record_clipboard"));
        ClipboardUtils.copy(this.contextRef.get(), "copyToClipboard", object.optString("content"));
    }

    /**
     * Builds {"__msg_type":"callback","__callback_id":id,"__params":{...}}, omitting __params when
     * params is null; a JSON error drops the callback silently.
     */
    private void sendCallback(String callbackId, JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.put("__msg_type", "callback");
            message.put("__callback_id", callbackId);
            if (params != null) {
                message.put("__params", params);
            }
            dispatchToJs(message);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when it added a result to nativeResult; functions other than getAnnounceID
     * and appInfo return false untouched.
     */
    private boolean fillJsParams(JsMessage jsMsg, JSONObject nativeResult) throws Exception {
        String funcName = jsMsg.func;
        boolean hasResult = false;
        if ("getAnnounceID".equals(funcName)) {
            // Answers only when the attached fragment is still alive, is an AnnounceFragment and
            // has a current announce.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && (this.fragmentRef.get() instanceof AnnounceFragment)) {
                AnnounceInfo current = ((AnnounceFragment) this.fragmentRef.get()).getCurrentAnnounce();
                if (current != null) {
                    nativeResult.put("announce_id", current.id);
                    hasResult = true;
                }
            }
        } else if ("appInfo".equals(funcName)) {
            return putAppInfo(nativeResult);
        }
        return hasResult;
    }

    /**
     * Overwrites same-named keys the page sent; it needs a non-null hostCallback and an
     * initialised GameSdkContext, and any exception propagates to handleMessage.
     */
    private boolean putAppInfo(JSONObject params) throws Exception {
        CommonSdk common = this.hostCallback.getCommonSdk();
        params.put("appName", common.getAppName());
        params.put("appVersion", common.getAppVersionName());
        params.put("sdk_version", GameSdkContext.getInstance().getSdkVersion());
        params.put("deviceId", EventTracker.getDeviceId());
        params.put("clientkey_douyin", GameSdkContext.getInstance().getAppId());
        Log.e(TAG, "getAppInfo: " + params);
        return true;
    }

    private void parseMsgQueue(String msgQueue) {
        try {
            // Decoded with the NO_WRAP flag and turned into text with the platform default
            // charset.
            String queueJson = new String(Base64.decode(msgQueue, Base64.NO_WRAP));
            if (Logger.isDebug()) {
                Logger.debug(TAG, queueJson);
            }
            JSONArray queue = new JSONArray(queueJson);
            int length = queue.length();
            for (int i = 0; i < length; i++) {
                JSONObject msg = queue.getJSONObject(i);
                JsMessage jsMessage = new JsMessage();
                // getString throws when __msg_type is missing, abandoning the rest of the queue;
                // entries already posted still run.
                jsMessage.type = msg.getString("__msg_type");
                // Null when absent, so processJsMessage's isEmpty check skips the callback.
                jsMessage.callbackId = msg.optString("__callback_id", null);
                jsMessage.func = msg.optString("func");
                jsMessage.params = msg.optJSONObject("params");
                if (jsMessage.params == null) {
                    jsMessage.params = new JSONObject();
                }
                // Entries with an empty type or func are dropped one by one without stopping the
                // loop.
                if (!StringUtils.isEmpty(jsMessage.type) && !StringUtils.isEmpty(jsMessage.func)) {
                    Message message = this.handler.obtainMessage(11);
                    message.obj = jsMessage;
                    this.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.warn(TAG, "failed to parse jsbridge msg queue " + msgQueue);
            } else {
                Logger.warn(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }
}
