/*
 * Tests LGSDK.aiEditorVideoShare, with and without a share to the target app. setUp grants
 * storage, starts the SDK and installs the target package before each test. edit() builds and
 * sends the DTO, and editOnly() sends an edit without sharing and waits for the one result that
 * call adds. The tests cover a shared edit whose progress rises to 100, an edit of a long video
 * with a single effect folder, and a successful edit followed by a missing input and a too-short
 * one.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.bytedance.sdk.open.aweme.share.Share;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AiVideoEditTest {
    private final List<Integer> progress = new ArrayList<>();
    private final List<LGAIVideoEditorShareResult> results = new ArrayList<>();
    /**
     * Success and failure share one list, so each check reads getErrNo.
     */
    private final LGAIVideoEditorShareCallback callback = new LGAIVideoEditorShareCallback() {
        public void onSuc(LGAIVideoEditorShareResult result) {
            results.add(result);
        }

        public void onFail(LGAIVideoEditorShareResult result) {
            results.add(result);
        }

        public void onEditingProgress(int percent) {
            progress.add(percent);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(ShareHost.app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = ShareHost.start();
        // The package must be installed for the share branch to start the target app.
        ShareHost.installDouYin();
    }

    private void edit(String path, boolean share) {
        LGAIVideoEditorShareDTO dto = new LGAIVideoEditorShareDTO();
        dto.activity = activity;
        dto.inputVideoPath = path;
        dto.dyShareAfterEditedVideo = share;
        LGSDK.aiEditorVideoShare(dto, callback);
    }

    /**
     * before is taken first, so earlier results in the list are skipped; e.g. with two results
     * already present it waits for a third and returns index 2.
     */
    private LGAIVideoEditorShareResult editOnly(String path) throws Exception {
        int before = results.size();
        edit(path, false);
        TestHost.await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void editedVideoIsWrittenWithProgressThenShared() throws Exception {
        // 200000 bytes and 20000 ms, long enough that progress is reported several times.
        File input = ShareHost.video(activity.getFilesDir() + "/play.mp4", 200_000, 20000);
        edit(input.getPath(), true);

        Activity app = ShareHost.next();
        File edited = new File(app.getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS).get(0));
        // The edited copy is written under external storage in DCIM/ttgame with the
        // ai_edited_video_ prefix.
        assertTrue(edited.getPath(), edited.getPath().startsWith(
                Environment.getExternalStorageDirectory() + "/DCIM/ttgame/ai_edited_video_"));
        // Here the edited file's bytes equal the input's.
        assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(edited.toPath()));
        // No result is reported while the target app is only started.
        assertTrue(results.isEmpty());

        TestHost.startNextActivity();
        TestHost.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).getErrNo());
        assertEquals(edited.getPath(), results.get(0).aiEditedVideoPath);
        // More than two values with the first below 100 show that progress came during editing and
        // not only at the end; the loop then requires it never to go down.
        assertTrue(progress.toString(), progress.size() > 2 && progress.get(0) < 100);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void oneServedEffectIsUsedForEveryFilterOfALongVideo() throws Exception {
        // an editor made in an earlier test would read that test's folder
        ReflectionHelpers.setField(VideoShareManager.getInstance(), "aiEditor", null);
        // Only one effect folder exists, yet the 12000 ms video must still edit successfully.
        new File(AiVideoEditor.getEffectsDir(activity), "effect_only").mkdirs();
        LGAIVideoEditorShareResult done = editOnly(
                ShareHost.video(activity.getFilesDir() + "/long.mp4", 10, 12000).getPath());
        assertEquals(0, done.getErrNo());
        assertTrue(new File(done.aiEditedVideoPath).exists());
    }

    @Test
    public void withoutSharingTheEditedPathIsReturnedAndBadInputsFail() throws Exception {
        LGAIVideoEditorShareResult done = editOnly(
                ShareHost.video(activity.getFilesDir() + "/a.mp4", 10, 4000).getPath());
        assertEquals(0, done.getErrNo());
        assertTrue(new File(done.aiEditedVideoPath).exists());
        // With dyShareAfterEditedVideo false, no activity is started.
        assertNull(shadowOf(ShareHost.app()).peekNextStartedActivity());

        // A path with no file fails with -3002.
        LGAIVideoEditorShareResult missing = editOnly(activity.getFilesDir() + "/none.mp4");
        // 2999 ms, just under three seconds, fails with -3001 and leaves aiEditedVideoPath null.
        LGAIVideoEditorShareResult tooShort = editOnly(
                ShareHost.video(activity.getFilesDir() + "/b.mp4", 10, 2999).getPath());
        assertEquals(-3002, missing.getErrNo());
        assertEquals(-3001, tooShort.getErrNo());
        assertNull(tooShort.aiEditedVideoPath);
        // The earlier result object keeps its errNo after the later failed calls.
        assertEquals(0, done.getErrNo());
    }
}
