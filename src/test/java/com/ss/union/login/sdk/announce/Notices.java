/*
 * Test helpers for the notice screens. start brings up the SDK and opens the activity it asks for.
 * The view readers find widgets inside the AnnounceFragment in the fragment container, and event
 * searches the bodies the test service received. The main looper is idled before each lookup and
 * after each click, so fragment changes and posted work finish before state is read.
 */
package com.ss.union.login.sdk.announce;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysaren.jinx.R;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK until it shows its notices, and reads what they show and report. */
final class Notices {
    private Notices() {
    }

    /** Starts the SDK and shows the notice activity it asks for. */
    static MobileActivity start() throws Exception {
        TestHost.initSdk();
        // The SDK requests the activity asynchronously; peeking waits for the request without
        // consuming it, leaving it for startNextActivity.
        TestHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (MobileActivity) TestHost.startNextActivity();
    }

    static AnnounceFragment shown(MobileActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if a fragment of another type is in the container.
        return (AnnounceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View view(MobileActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    static String text(MobileActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static String page(MobileActivity activity) {
        return shadowOf((WebView) view(activity, R.id.webview)).getLastLoadedUrl();
    }

    static void click(MobileActivity activity, int id) {
        view(activity, id).performClick();
        // Lets work posted by the click, such as a fragment change, finish before the caller reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the event tracker's upload of an event with this label and notice id. */
    static JSONObject event(String label, long noticeId) throws Exception {
        JSONObject[] found = new JSONObject[1];
        // The assignment inside the condition keeps the match, so no second search is needed after
        // the wait.
        TestHost.await(() -> (found[0] = uploaded(label, noticeId)) != null);
        return found[0];
    }

    /**
     * Returns the first match in receive order, or null; bodies without an event array are
     * skipped.
     */
    private static JSONObject uploaded(String label, long noticeId) throws Exception {
        for (String body : TestHost.service().logBodies()) {
            JSONArray events = new JSONObject(body).optJSONArray("event");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // optLong gives 0 for a missing notice_id, so such an event can only match id 0.
                if (label.equals(event.optString("label")) && event.optLong("notice_id") == noticeId) {
                    return event;
                }
            }
        }
        return null;
    }
}
