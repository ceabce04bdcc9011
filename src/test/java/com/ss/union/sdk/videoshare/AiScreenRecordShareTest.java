/*
 * Drives the AI screen-record share from START to the shared, edited video under Robolectric.
 * START leads to a screen-capture request, which the test grants, and the test then waits until
 * the recorder's engine reports RECORDING. It writes a video file at the engine's record path, and
 * STOP edits that file and hands the edited copy to the target app. The callback fills two lists,
 * results and progress, that the assertions read after the next activity is started. recording()
 * reads private fields by reflection, so it depends on the field names screenRecorder and
 * recorder.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;

import com.bytedance.sdk.open.aweme.share.Share;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.sdk.videoshare.callback.LGAIScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIScreenRecordShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine;
import com.ss.union.sdk.videoshare.result.LGAIScreenRecordResult;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiScreenRecordShareTest {
    /**
     * Every percent passed to onEditingProgress, in call order; the test checks only the last
     * entry.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<LGAIScreenRecordResult> results = new ArrayList<>();
    /**
     * Success and failure both go into results, so the test tells them apart by getErrNo and not
     * by which list grew.
     */
    private final LGAIScreenRecordCallback callback = new LGAIScreenRecordCallback() {
        public void onSuc(LGAIScreenRecordResult result) {
            results.add(result);
        }

        public void onFail(LGAIScreenRecordResult result) {
            results.add(result);
        }

        public void onEditingProgress(int percent) {
            progress.add(percent);
        }
    };

    @Test
    public void recordingIsEditedAndSharedThenItsRawFileDeleted() throws Exception {
        // Both storage permissions are granted before START; StoragePermissionTest shows that the
        // editor otherwise opens a permission request first.
        shadowOf(ShareHost.app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity game = ShareHost.start();
        ShareHost.installDouYin();
        // START is sent only after the served config has turned the record switch on;
        // ScreenRecordTest shows that START fails at once when the switch is off.
        TestHost.await(() -> ScreenRecordConfig.getInstance().isRecordSwitchOn());
        LGAIScreenRecordShareDTO dto = new LGAIScreenRecordShareDTO();
        dto.activity = game;
        dto.operate = LGScreenRecordOperate.START;
        LGSDK.aiScreenReocrdShare(dto, callback);

        // the SDK asks for the capture 200 ms after START; the system's dialog allows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity capture = ShareHost.next();
        Intent request = ((MediaProjectionManager) capture.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // The capture activity must have launched the system's screen-capture intent; filterEquals
        // compares action, data, type, component and categories, not extras.
        assertTrue(request.filterEquals(shadowOf(capture).getNextStartedActivity()));
        // RESULT_OK with a Binder as the projection extra plays the user accepting the capture
        // dialog.
        shadowOf(capture).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder()));
        TestHost.await(() -> recording());
        // what the recorder would have written
        File raw = ShareHost.video(ScreenRecordEngine.getRecordFilePath(), 100_000, 8000);
        dto.operate = LGScreenRecordOperate.STOP;
        LGSDK.aiScreenReocrdShare(dto, callback);

        // The target app started after STOP carries the edited file's path as the first video
        // path; it is read before the next activity is shown.
        Activity app = ShareHost.next();
        File edited = new File(app.getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS).get(0));
        // The result reaches the callback only after this next activity starts, which is why
        // results is awaited after it.
        TestHost.startNextActivity();
        TestHost.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).getErrNo());
        assertEquals(edited.getPath(), results.get(0).aiEditedVideoPath);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // After editing and sharing, the raw recording is gone while the edited copy remains.
        assertFalse(raw.exists());
        assertTrue(edited.exists());
    }

    /**
     * Returns false while VideoShareManager has no screenRecorder yet, so await can poll it from
     * the start; the && keeps the engine field from being read on null.
     */
    private static boolean recording() throws Exception {
        Field recorder = VideoShareManager.class.getDeclaredField("screenRecorder");
        recorder.setAccessible(true);
        Object screenRecorder = recorder.get(VideoShareManager.getInstance());
        Field engine = ScreenRecorder.class.getDeclaredField("recorder");
        engine.setAccessible(true);
        return screenRecorder != null && ((ScreenRecordEngine) engine.get(screenRecorder)).getState()
                == ScreenRecordEngine.RecordState.RECORDING;
    }
}
