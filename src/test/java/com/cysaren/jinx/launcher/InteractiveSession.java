package com.cysaren.jinx.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.cysaren.jinx.MainActivity;
import com.cysaren.jinx.testing.TestHost;
import com.sdkplugin.bridge.U3DBridge;
import com.ss.union.gamecommon.util.ApiUrls;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Android and Unity for the game: starts MainActivity against the service stand-in, then
 * hands each line {@code cmd {json}} to the plug-ins as Unity would; the plug-ins' answers are
 * printed by Tools.msg2U3D. Run by Launcher via JUnitCore; excluded from surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveSession {

    @Test
    public void session() throws Exception {
        // Read as UTF-8 so non-ASCII JSON in commands arrives intact.
        run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Runs the game until `quit`, the end of input or the game's own end; returns its activity. */
    public static MainActivity run(Reader input) throws Exception {
        TestHost.service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup work runs before READY, so the first command meets a settled app.
        settle();
        // READY tells the driver it may send commands. It is not JSON, so answers() skips it.
        System.out.println("READY sdk=" + Build.VERSION.SDK_INT
                + " service=" + System.getProperty(ApiUrls.BASE_URL_PROPERTY));
        System.out.flush();
        BufferedReader in = new BufferedReader(input);
        String line;
        // Checked before each read, so no line is consumed after the game ends.
        while (!activity.isFinishing() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            // Splits at the first space only. The rest goes on verbatim as the data, and a line
            // without a space sends null.
            int space = line.indexOf(' ');
            try {
                U3DBridge.msgFromU3D(space < 0 ? line : line.substring(0, space),
                        space < 0 ? null : line.substring(space + 1));
            } catch (JSONException e) {
                System.out.println("bad json: " + e.getMessage());
            }
            settle();
        }
        System.out.println(activity.isFinishing() ? "game ended" : "bye");
        System.out.flush();
        return activity;
    }

    /**
     * Runs what the app left for Android: main-looper tasks, started services and activities. An
     * intent for no activity of the app (the permission dialog) is dismissed unanswered.
     */
    private static void settle() throws Exception {
        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        // Looper tasks run first, because they may be what starts services or activities.
        ShadowLooper.idleMainLooper();
        TestHost.runStartedServices();
        Intent next;
        // Starting one activity may queue another, so this loops until the queue is empty and
        // idles after each.
        while ((next = android.peekNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                // Removed from the queue, or peek would return it forever.
                android.getNextStartedActivity();
                System.out.println("android: dismissed " + next.getAction());
            } else {
                TestHost.startNextActivity();
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
