/*
 * Drives the page-to-app bridge of the notice web view without running script. send encodes a
 * message queue as a bridge URL and hands it to the web view client, and call reads back the
 * callback script the bridge loads into the page. The first test covers app info, the notice id,
 * clipboard copy, toasts, and opening a download. The second checks which URIs the bridge claims.
 */
package com.ss.union.login.sdk.announce;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cysaren.jinx.R;
import com.ss.union.game.sdk.GameSdkContext;
import com.ss.union.game.sdk.JsBridge;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.common.event.EventTracker;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageAsksForAppInfoAndNoticeIdCopiesToastsAndOpensDownloads() throws Exception {
        MobileActivity activity = Notices.start();
        WebView page = (WebView) Notices.view(activity, R.id.webview);
        // The page needs both JavaScript and DOM storage.
        assertTrue(page.getSettings().getJavaScriptEnabled() && page.getSettings().getDomStorageEnabled());

        JSONObject info = call(page, "appInfo", "{}");
        assertEquals("jinx", info.getString("appName"));
        assertEquals("1.0", info.getString("appVersion"));
        // Compared with get rather than getString, so the JSON value's type must match the
        // context's version value.
        assertEquals(GameSdkContext.getInstance().getSdkVersion(), info.get("sdk_version"));
        // Rules out both sides being null, which would let the next comparison pass.
        assertNotNull(EventTracker.getDeviceId());
        assertEquals(EventTracker.getDeviceId(), info.getString("deviceId"));
        assertEquals(101, call(page, "getAnnounceID", "{}").getLong("announce_id"));

        call(page, "copyToClipboard", "{\"content\":\"JINX-CODE\"}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JINX-CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A copy also shows the clipboard string resource as a toast; the toast call below then
        // replaces it with the page's text.
        assertEquals(app.getString(R.string.game_record_clipboard), ShadowToast.getTextOfLatestToast());
        call(page, "toast", "{\"text\":\"see you\"}");
        assertEquals("see you", ShadowToast.getTextOfLatestToast());
        // a call that wants no callback is carried out all the same
        send(page, "[{\"__msg_type\":\"call\",\"func\":\"toast\",\"params\":{\"text\":\"no callback\"}}]");
        assertEquals("no callback", ShadowToast.getTextOfLatestToast());

        call(page, "download_app", "{\"app_name\":\"jinx\",\"download_url\":\"https://example.org/jinx.apk\"}");
        // The shadow records the started intent instead of launching it; the download must open as
        // ACTION_VIEW on the given URL.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/jinx.apk"), opened.getData());
    }

    @Test
    public void bridgeTakesOnlyItsSchemeAndHosts() {
        // A null first argument suffices because only isBridgeUri is called.
        JsBridge bridge = new JsBridge(null, app);
        assertTrue(bridge.isBridgeUri(Uri.parse("bytedance://dispatch_message/")));
        // Scheme and host must both match: a known host under https is refused, and so is an
        // unknown host under the bridge scheme.
        assertFalse(bridge.isBridgeUri(Uri.parse("https://dispatch_message/")));
        assertFalse(bridge.isBridgeUri(Uri.parse("bytedance://unknown/")));
    }

    /** Hands the page's call to the bridge as the page's script does; returns the callback's params. */
    private static JSONObject call(WebView page, String func, String params) throws Exception {
        // __callback_id 1 asks for a callback; send without that field covers the no-callback
        // path.
        send(page, "[{\"__msg_type\":\"call\",\"__callback_id\":\"1\",\"func\":\"" + func + "\",\"params\":" + params + "}]");
        String js = shadowOf(page).getLastLoadedUrl();
        // The callback script's argument is a JSON object; the text between the first '(' and the
        // last ')' is taken, so x({"__params":{"a":1}}) yields {"a":1}.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("__params");
    }

    /** Hands the page's message queue to the bridge. */
    private static void send(WebView page, String queue) {
        // The queue is Base64-encoded into a setresult URL for the fetch-queue scene, the form the
        // page's script navigates to.
        String url = "bytedance://private/setresult/SCENE_FETCHQUEUE&" + Base64.getEncoder().encodeToString(queue.getBytes(UTF_8));
        // True means the client took the URL instead of letting the web view load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        // Runs the bridge's main-looper work so results are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
