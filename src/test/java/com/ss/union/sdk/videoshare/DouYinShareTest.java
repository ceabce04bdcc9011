/*
 * Tests LGSDK.douYinShare, which hands a list of video paths to the target app. One callback
 * writes result objects and album path lists into a single ordered list, so a test checks both
 * what was reported and in which order. setUp starts the SDK and writes a 3-byte, 5000 ms clip
 * into the activity's files folder. Each test installs the target package and grants storage only
 * as it needs. The tests cover a success completed through BdEntryActivity, four failures, and a
 * recorded video moved into the album before the share.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.bytedance.sdk.open.aweme.share.Share;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DouYinShareTest {
    /** Results and the paths saved to the album, in order. */
    private final List<Object> outcomes = new ArrayList<>();
    /**
     * onSaveAlbum adds the list itself, so outcomes holds two kinds of entries and tests cast each
     * one by its position.
     */
    private final LGDouYinShareCallback callback = new LGDouYinShareCallback() {
        public void onSuc(LGDouYinShareResult result) {
            outcomes.add(result);
        }

        public void onFail(LGDouYinShareResult result) {
            outcomes.add(result);
        }

        public void onSaveAlbum(ArrayList<String> paths) {
            outcomes.add(paths);
        }
    };
    private Activity activity;
    private String clip;

    @Before
    public void setUp() throws Exception {
        activity = ShareHost.start();
        clip = ShareHost.video(activity.getFilesDir() + "/clip.mp4", 3, 5000).getPath();
    }

    private void share(String... paths) {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = activity;
        dto.pathList.addAll(Arrays.asList(paths));
        LGSDK.douYinShare(callback, dto);
    }

    @Test
    public void videoReachesDouYinWithServedTopicAndSucceedsThroughEntryActivity() throws Exception {
        ShareHost.installDouYin();
        // The share waits for the served sharing topic, since the hashtag extra is checked against
        // that value.
        TestHost.await(() -> "#jinx".equals(ScreenRecordConfig.getInstance().getVideoConfig().sharingTopic));

        share(clip);
        Activity app = ShareHost.next();
        assertEquals("#jinx", app.getIntent().getStringExtra(Share.KEY_HASH_TAG));
        assertEquals(Arrays.asList(clip), app.getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS));
        // Starting the target app reports nothing yet.
        assertTrue(outcomes.isEmpty());

        // Starting BdEntryActivity delivers exactly one result without any await and clears the
        // callback stored in the manager.
        assertTrue(TestHost.startNextActivity() instanceof BdEntryActivity);
        assertEquals(1, outcomes.size());
        assertEquals(0, ((LGDouYinShareResult) outcomes.get(0)).getErrNo());
        assertNull(VideoShareManager.getInstance().getDouYinShareCallback());
        // The success is also logged as a share_douyin event, and the test polls the logged bodies
        // for it.
        TestHost.await(() -> TestHost.service().logBodies().stream()
                .anyMatch(body -> body.contains("\"share_douyin\"") && body.contains("douyin_share_type_video_success")));
    }

    @Test
    public void shareFailsWithoutAppFilesOrStoragePermission() throws Exception {
        // Before the package is installed, this call yields -1001.
        share(clip);
        ShareHost.installDouYin();
        // An empty path list yields -1003.
        share();
        new File(clip).delete();
        // A deleted file yields -1004.
        share(clip);
        // A file at the record path, with no storage permission granted, yields -1005.
        share(ShareHost.video(ScreenRecordEngine.getRecordFilePath(), 3, 5000).getPath());

        // All four outcomes are result objects, since no call got as far as the album.
        List<Integer> errnos = new ArrayList<>();
        for (Object outcome : outcomes) {
            errnos.add(((LGDouYinShareResult) outcome).getErrNo());
        }
        assertEquals(Arrays.asList(-1001, -1003, -1004, -1005), errnos);
        // None of the failed calls starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordedVideoIsMovedIntoTheAlbumBeforeSharing() throws Exception {
        ShareHost.installDouYin();
        // Storage is granted here, unlike the -1005 case, so the recording can be moved.
        shadowOf(ShareHost.app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File recording = ShareHost.video(ScreenRecordEngine.getRecordFilePath(), 3, 5000);

        share(recording.getPath());
        // The album list comes before the result, which is at index 1.
        ArrayList<?> saved = (ArrayList<?>) outcomes.get(0);
        String albumPath = (String) saved.get(0);
        // The album copy has a new path and the recording at the old path is gone.
        assertNotEquals(recording.getPath(), albumPath);
        assertFalse(recording.exists());
        assertTrue(new File(albumPath).exists());
        // The share intent carries the album paths, not the recording's path.
        assertEquals(saved, ShareHost.next().getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS));
        TestHost.startNextActivity();
        assertEquals(0, ((LGDouYinShareResult) outcomes.get(1)).getErrNo());
    }
}
