/*
 * Tests LGSDK.screenRecordOperate for START, PAUSE, RESUME and STOP. initSdk writes a config file
 * holding the record switch's status, code and message, starts the SDK and waits until
 * ScreenRecordConfig holds all three values. startCapture sends START, lets the 200 ms delay pass
 * and shows the permission activity. answer then plays the system capture dialog's reply. state()
 * reads the engine's state by reflection and returns null before a recorder exists. The tests
 * cover a full pause, resume and stop cycle, a refused capture, a START with the switch off, and a
 * recording that is too short.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.capture.ScreenCaptureFragment;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine.RecordState;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * Successes and failures are kept apart, so each test can assert which callback fired and that
     * the other stayed empty.
     */
    private final List<LGScreenRecordResult> successes = new ArrayList<>();
    private final List<LGScreenRecordResult> failures = new ArrayList<>();
    private final LGScreenRecordCallback callback = new LGScreenRecordCallback() {
        @Override
        public void onSuc(LGScreenRecordResult result) {
            successes.add(result);
        }

        @Override
        public void onFail(LGScreenRecordResult result) {
            failures.add(result);
        }
    };
    private Activity game;

    @Before
    public void setUp() {
        // External storage is reported mounted before each test; the success test checks that the
        // record path lies under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedRecordingPausesResumesAndStopsWithTheRecordFile() throws Exception {
        initSdk(true, 0, "");
        // This is the application's own list, read by reflection, so its size later shows whether
        // the recorder has unregistered its callbacks.
        List<?> lifecycleCallbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        int registered = lifecycleCallbacks.size();
        // STOP before any START reports nothing to either list.
        operate(LGScreenRecordOperate.STOP);
        assertTrue(successes.isEmpty() && failures.isEmpty());
        // The recorder's handler thread is captured now, so the test can check that it has ended
        // after STOP.
        Thread worker = ((Handler) field(field(VideoShareManager.getInstance(), "screenRecorder"), "handler")).getLooper().getThread();

        answer(startCapture(), Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder()));
        TestHost.await(() -> state() == RecordState.RECORDING);

        // RESUME while already recording, then PAUSE, must end in PUASED.
        operate(LGScreenRecordOperate.RESUME);
        operate(LGScreenRecordOperate.PAUSE);
        TestHost.await(() -> state() == RecordState.PUASED);
        // A second PAUSE while paused, then RESUME, must end in RECORDING again.
        operate(LGScreenRecordOperate.PAUSE);
        operate(LGScreenRecordOperate.RESUME);
        TestHost.await(() -> state() == RecordState.RECORDING);
        // None of these operations starts an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        operate(LGScreenRecordOperate.STOP);
        TestHost.await(() -> !successes.isEmpty());
        assertTrue(failures.isEmpty());
        LGScreenRecordResult result = successes.get(0);
        assertEquals(0, result.getErrNo());
        assertEquals(LGScreenRecordResult.ERRMSG_SUCCESS, result.getErrMsg());
        // The reported path is the engine's static record path.
        assertEquals(ScreenRecordEngine.getRecordFilePath(), result.recordFilePath);
        assertTrue(result.recordFilePath, result.recordFilePath.startsWith(
                Environment.getExternalStorageDirectory() + "/DCIM/ttgame/"));
        // the finished recorder lets go of the app and ends its thread
        assertEquals(registered, lifecycleCallbacks.size());
        TestHost.await(() -> !worker.isAlive());
    }

    @Test
    public void refusedCaptureEndsAsCancelled() throws Exception {
        initSdk(true, 0, "");
        // RESULT_CANCELED with no data must fail with -1004 and ERRMSG_USER_CANCEL.
        answer(startCapture(), Activity.RESULT_CANCELED, null);
        TestHost.await(() -> !failures.isEmpty());
        assertEquals(-1004, failures.get(0).getErrNo());
        assertEquals(LGScreenRecordResult.ERRMSG_USER_CANCEL, failures.get(0).getErrMsg());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void switchedOffStartFailsWithTheServedCodeAndMessage() throws Exception {
        // With the switch off, START fails right away with the served code and message; exactly
        // one failure is present straight after operate.
        initSdk(false, -2010, "record closed");
        operate(LGScreenRecordOperate.START);
        assertEquals(1, failures.size());
        assertEquals(-2010, failures.get(0).getErrNo());
        assertEquals("record closed", failures.get(0).getErrMsg());
        // Letting the 200 ms delay pass, sleeping for background work and idling again shows that
        // no permission activity is opened later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void recordingUnderThreeSecondsIsDeletedAsTooShort() throws Exception {
        initSdk(true, 0, "");
        answer(startCapture(), Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder()));
        TestHost.await(() -> state() == RecordState.RECORDING);
        // what the recorder would have written
        File file = new File(ScreenRecordEngine.getRecordFilePath());
        // The file holds only three bytes; the 2999 ms duration metadata decides the outcome, one
        // below three seconds.
        Files.write(file.toPath(), "mp4".getBytes(StandardCharsets.UTF_8));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2999");

        operate(LGScreenRecordOperate.STOP);
        TestHost.await(() -> !failures.isEmpty());
        assertEquals(LGScreenRecordResult.ERRNO_RECORD_VIDEO_TOO_SHORT, failures.get(0).getErrNo());
        // The too-short file is deleted as well as reported.
        assertFalse(file.exists());
        assertTrue(successes.isEmpty());
    }

    /**
     * message goes into the JSON unescaped, so it must hold no quote or backslash.
     */
    private static void initSdk(boolean on, int code, String message) throws Exception {
        write("game_sdk/config.json", "{\"status\":0,\"data\":{\"record_screen_switch\":{\"status\":" + on
                + ",\"code\":" + code + ",\"message\":\"" + message + "\"}}}");
        // An empty notices list, so the SDK start opens no notice.
        write("game_sdk/light_game_notices.json", "{\"message\":\"success\",\"data\":[]}");
        TestHost.initSdk();
        ScreenRecordConfig config = ScreenRecordConfig.getInstance();
        // Waits until all three served values are in ScreenRecordConfig, so no test acts on an
        // earlier config.
        TestHost.await(() -> config.isRecordSwitchOn() == on && config.getRecordCode() == code
                && message.equals(config.getRecordMsg()));
    }

    private static void write(String path, String text) throws Exception {
        Files.write(TestHost.data(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void operate(LGScreenRecordOperate operate) {
        LGSDK.screenRecordOperate(game, operate, callback);
        // Running queued main-looper work makes any result reported on the main thread visible as
        // soon as operate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** START, then the permission screen that the SDK opens. */
    private Activity startCapture() throws Exception {
        operate(LGScreenRecordOperate.START);
        // the SDK asks for the permission 200 ms after START
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // await polls until the permission activity has been queued.
        TestHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity capture = TestHost.startNextActivity();
        // The permission screen must be a MobileActivity holding a ScreenCaptureFragment under
        // that tag.
        assertTrue(((MobileActivity) capture).getSupportFragmentManager()
                .findFragmentByTag("ScreenCaptureFragment") instanceof ScreenCaptureFragment);
        return capture;
    }

    /** Plays the system's capture dialog. */
    private static void answer(Activity capture, int resultCode, Intent data) {
        Intent request = ((MediaProjectionManager) capture.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertTrue(request.filterEquals(shadowOf(capture).getNextStartedActivity()));
        shadowOf(capture).receiveResult(request, resultCode, data);
        // The capture activity finishes after each reply, granted or not.
        assertTrue(capture.isFinishing());
    }

    private static RecordState state() throws Exception {
        Object recorder = field(VideoShareManager.getInstance(), "screenRecorder");
        // Returns null until VideoShareManager has a screenRecorder.
        return recorder == null ? null : ((ScreenRecordEngine) field(recorder, "recorder")).getState();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared there, not in
        // superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
