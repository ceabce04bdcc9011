package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DouYinShareTest {
    /** The DouYin app's package, as the open SDK stand-in looks for it. */
    static final String DOUYIN = "com.ss.android.ugc.aweme";

    private final List<Object> outcomes = new ArrayList<>();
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

    static void installDouYin() {
        PackageInfo info = new PackageInfo();
        info.packageName = DOUYIN;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() {
        System.out.println("DBG setup " + System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestHost.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LGDouYinShareDTO dto(String... paths) {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = activity;
        dto.pathList.addAll(Arrays.asList(paths));
        return dto;
    }

    private File video(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void videoReachesDouYinWithServedTopicAndSucceedsThroughEntryActivity() throws Exception {
        long t0 = System.currentTimeMillis();
        installDouYin();
        TestHost.await(() -> "#jinx".equals(ScreenRecordConfig.getInstance().getVideoConfig().sharingTopic));
        System.out.println("DBG topic after " + (System.currentTimeMillis() - t0));
        File clip = video(activity.getFilesDir() + "/clip.mp4");

        LGSDK.douYinShare(callback, dto(clip.getPath()));
        Activity app = TestHost.startNextActivity();
        assertEquals("#jinx", app.getIntent().getStringExtra(Share.KEY_HASH_TAG));
        assertEquals(Arrays.asList(clip.getPath()), app.getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS));
        assertTrue(outcomes.isEmpty());

        assertTrue(TestHost.startNextActivity() instanceof BdEntryActivity);
        assertEquals(1, outcomes.size());
        assertEquals(0, ((LGDouYinShareResult) outcomes.get(0)).getErrNo());
        assertNull(VideoShareManager.getInstance().getDouYinShareCallback());
        System.out.println("DBG shared after " + (System.currentTimeMillis() - t0));
        Thread.sleep(3000);
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("tt_light_game_log.db").getPath(), null, 1);
        for (String q : new String[]{"select label || ext_json from event", "select value from queue"}) {
            try (android.database.Cursor c = db.rawQuery(q, null)) {
                while (c.moveToNext()) System.out.println("DBG " + q + ": " + c.getString(0));
            }
        }
        System.out.println("DBG bodies " + TestHost.service().logBodies());
    }

    @Test
    public void shareFailsWithoutAppFilesOrStoragePermission() throws Exception {
        File clip = video(activity.getFilesDir() + "/clip.mp4");
        LGSDK.douYinShare(callback, dto(clip.getPath()));
        installDouYin();
        LGSDK.douYinShare(callback, dto());
        clip.delete();
        LGSDK.douYinShare(callback, dto(clip.getPath()));
        LGSDK.douYinShare(callback, dto(video(ScreenRecordEngine.getRecordFilePath()).getPath()));

        List<Integer> errnos = new ArrayList<>();
        for (Object outcome : outcomes) {
            errnos.add(((LGDouYinShareResult) outcome).getErrNo());
        }
        assertEquals(Arrays.asList(-1001, -1003, -1004, -1005), errnos);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordedVideoIsMovedIntoTheAlbumBeforeSharing() throws Exception {
        installDouYin();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File recording = video(ScreenRecordEngine.getRecordFilePath());

        LGSDK.douYinShare(callback, dto(recording.getPath()));
        ArrayList<?> saved = (ArrayList<?>) outcomes.get(0);
        String albumPath = (String) saved.get(0);
        assertNotEquals(recording.getPath(), albumPath);
        assertFalse(recording.exists());
        assertTrue(new File(albumPath).exists());
        assertEquals(saved, TestHost.startNextActivity().getIntent().getStringArrayListExtra(Share.KEY_VIDEO_PATHS));
        TestHost.startNextActivity();
        assertEquals(0, ((LGDouYinShareResult) outcomes.get(1)).getErrNo());
    }
}
