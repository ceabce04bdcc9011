/*
 * Tests the SDK's cross promotion end to end by rewriting the recommendation JSON that the test
 * service serves, then initialising the SDK and running the download services it started, so that
 * the promotions and their videos reach the LogDatabase. LGSDK.create then adds a floating window
 * through the activity's WindowManager, and LGSDK.destroy removes it. The helpers find these
 * windows by their tv_title view and check their texts, gravity and y offset. Before each test,
 * external storage is mounted. After each test, the SDK is destroyed.
 */
package com.cysaren.jinx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.model.PromotionItem;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.views.GVideoPlayLayout;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    /**
     * Text the window shows in place of an empty title or game name.
     */
    private static final String FALLBACK = "星河联运游戏";
    /** Title and game name each served promotion shows; rec 8 has neither. */
    private static final Map<Integer, String> SHOWN = Map.of(7, "Build, defend, win / Tower Rush", 8, FALLBACK + " / " + FALLBACK);

    private Application app;
    private Activity activity;
    /**
     * Set by initSdk, so each test must call initSdk, directly or through serveTwoPromotions,
     * before it reads from the database.
     */
    private LogDatabase db;

    @Before
    public void setUp() {
        // Videos are saved under getExternalFilesDir, so storage has to be mounted before the SDK
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroying the SDK removes any promotion window, so no window is left over for the next
        // test.
        LGSDK.destroy();
    }

    @Test
    public void servedPromotionIsStoredAndItsVideoDownloadedBeforeAWindowShows() throws Exception {
        // Restores the stub recommendation file, because other tests in this class overwrite the
        // served copy.
        Files.copy(Paths.get("stubs/service-data/game_sdk/cross_recommend.json"),
                TestHost.data("game_sdk/cross_recommend.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Waits for one video-download service to be started.
        initSdk(1);
        LGSDK.create(activity, 0, 0);
        // Nothing is stored until the started services run, so create finds no promotion to show.
        assertTrue(windows().isEmpty());

        // Running the queued services downloads the video and stores the promotion.
        TestHost.runStartedServices();
        PromotionItem item = db.queryCrossPromotion();
        String videoUrl = TestHost.service().baseUrl() + "/game_sdk/promotion_video.mp4";
        assertEquals(7, item.getRecId());
        assertEquals(3001, item.getGameId());
        assertEquals("com.example.towerrush", item.getPkgName());
        assertEquals(TestHost.service().baseUrl() + "/game_sdk/promotion_game.apk", item.getDownloadUrl());
        assertEquals(videoUrl, item.getVideoUrl());
        // The expected file name is the MD5 of the video URL as lowercase hex, zero-padded to 32
        // digits by %032x; signum 1 keeps a digest whose first byte is high from turning negative.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(videoUrl.getBytes())));
        File video = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), md5 + ".mp4");
        assertEquals(video.getPath(), item.getVideoLocalPath());
        // The saved video must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(TestHost.data("game_sdk/promotion_video.mp4").toPath()), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void windowShowsOnTheAskedEdgeUntilHomeKeyRetiresItsUnstartedPromotionButNotTheLast() throws Exception {
        serveTwoPromotions();
        PromotionItem first = db.queryCrossPromotion();
        // A second argument of 0 puts the window on the left edge, and 1 (further down) on the
        // right; the third argument is the window's y offset, which is kept as given, even when
        // negative.
        LGSDK.create(activity, 0, 40);
        assertWindow(first, Gravity.LEFT, 40);
        // Which promotion comes first is not fixed here, so the other rec id is worked out from
        // the first one.
        int other = first.getRecId() == 7 ? 8 : 7;
        // Shown more often, the other one comes next only once the first is gone.
        db.updateCrossPromotionShowCount(other, 9);
        // Closing system dialogs for the recent-apps reason leaves the window up; only the homekey
        // reason removes it and retires the promotion, which was never started.
        closeSystemDialogs("recentapps");
        assertEquals(1, windows().size());
        closeSystemDialogs("homekey");
        assertTrue(windows().isEmpty());

        // With the shown promotion retired, the query returns the other one.
        PromotionItem last = db.queryCrossPromotion();
        assertEquals(other, last.getRecId());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each player's shadow is recorded, and every data source is given a 1000 ms duration so
        // that the player can prepare.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LGSDK.create(activity, 1, -20);
        View window = assertWindow(last, Gravity.RIGHT, -20);
        // Each registered surfaceCreated callback is called by hand, over a copy of the callback
        // list.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(window.findViewById(R.id.surface_view))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Runs the prepare and start that the new surface set off on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest player is the one the window made for the video.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(last.getVideoLocalPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Destroy removes the window but keeps the last promotion, which is still returned
        // afterwards.
        LGSDK.destroy();
        assertTrue(windows().isEmpty());
        assertEquals(other, db.queryCrossPromotion().getRecId());
    }

    @Test
    public void clickDownloadsTheGameWithProgressInTheWindowAndKeepsThePromotion() throws Exception {
        serveTwoPromotions();
        PromotionItem shown = db.queryCrossPromotion();
        LGSDK.create(activity, 0, 0);
        View window = assertWindow(shown, Gravity.LEFT, 0);
        // The click starts the game download, and the window shows its progress.
        window.performClick();
        // Waits up to ten seconds, with the main looper running, for the download label to show
        // the text checked here.
        TestHost.await(() -> "安装".equals(text(window, R.id.tv_game_download)));
        assertEquals(100, ((ProgressBar) window.findViewById(R.id.tv_download_progress)).getProgress());

        LGSDK.destroy();
        assertTrue(windows().isEmpty());
        // The click did not retire the promotion, so the database still returns it.
        assertEquals(shown.getRecId(), db.queryCrossPromotion().getRecId());
    }

    @Test
    public void videoTheServiceAnswersWithAnErrorIsNotTakenAsDownloaded() throws Exception {
        // The video URL names a file that the service does not serve.
        String json = "{\"message\":\"success\",\"data\":[{\"rec_id\":9,\"game_id\":3009,\"pkg_name\":\"com.example.g9\","
                + "\"download_url\":\"${base}/game_sdk/promotion_game.apk\",\"video_url\":\"${base}/game_sdk/no_such_video.mp4\"}]}";
        Files.write(TestHost.data("game_sdk/cross_recommend.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        initSdk(1);
        TestHost.runStartedServices();
        // Because its video failed, the promotion is not stored, so no window shows.
        assertNull(db.queryCrossPromotion());
        LGSDK.create(activity, 0, 0);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void videoPlaysOnceItsPathAndSurfaceAreThereWhateverTheOrderOfCalls() throws Exception {
        TestHost.initSdk();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a call in the wrong state fails as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // A one-byte file is enough, because the shadow player takes its 1000 ms duration from the
        // media info added for this path.
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        GVideoPlayLayout layout = new GVideoPlayLayout(activity);
        SurfaceHolder holder = ((SurfaceView) layout.findViewById(R.id.surface_view)).getHolder();

        // The surface is created, destroyed and created again before any path is set; the video
        // must still play once both the path and the surface are there.
        layout.surfaceCreated(holder); // before any video
        layout.surfaceDestroyed(holder);
        layout.surfaceCreated(holder);
        assertTrue(layout.setVideoPath(clip.getPath()));
        layout.play();
        layout.play(); // while it is prepared
        shadowOf(Looper.getMainLooper()).idle();
        // The newest shadow belongs to the player that was set up for the clip.
        ShadowMediaPlayer first = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        layout.play(); // while it plays

        layout.surfaceDestroyed(holder);
        layout.play(); // without a surface
        // Losing the surface ends the player, and a play call without a surface does not bring it
        // back.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        // A new surface makes a new player, which starts with no further play call.
        layout.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    /** Serves promotions 7 and 8 (the second without title or game name) and downloads their videos. */
    private void serveTwoPromotions() throws Exception {
        // %1$d is the rec id, reused to make each download and video URL distinct; %2$d is the
        // game id, also used in the package name. For example, 7 and 3001 give com.example.g3001
        // and promotion_video.mp4?7. The empty title and name of rec 8 make it fall back.
        String item = "{\"rec_id\":%d,\"game_id\":%d,\"title\":\"%s\",\"game_name\":\"%s\",\"pkg_name\":\"com.example.g%2$d\","
                + "\"download_url\":\"${base}/game_sdk/promotion_game.apk?%1$d\",\"video_url\":\"${base}/game_sdk/promotion_video.mp4?%1$d\"}";
        String json = "{\"message\":\"success\",\"data\":[" + String.format(item, 7, 3001, "Build, defend, win", "Tower Rush")
                + "," + String.format(item, 8, 3002, "", "") + "]}";
        Files.write(TestHost.data("game_sdk/cross_recommend.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The two promotions have distinct video URLs, so two download services are waited for.
        initSdk(2);
        TestHost.runStartedServices();
    }

    private void initSdk(int videos) throws Exception {
        TestHost.initSdk();
        // Counts every started service with the video-download action, run or not, and waits until
        // the count equals videos; the database is taken only afterwards.
        TestHost.await(() -> shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> "com.ss.union.sdk.service.DOWNLOAD_VIDEO".equals(intent.getAction())).count() == videos);
        db = ReporterFactory.getLogDatabase(app);
    }

    private void closeSystemDialogs(String reason) {
        // The main looper is idled so that the broadcast's receiver runs before the test checks
        // the windows.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requires exactly one window, with SHOWN's text for the item's rec id and the given gravity
     * and y offset, and returns it.
     */
    private View assertWindow(PromotionItem item, int gravity, int y) {
        List<View> windows = windows();
        assertEquals(1, windows.size());
        View window = windows.get(0);
        assertEquals(SHOWN.get(item.getRecId()), text(window, R.id.tv_title) + " / " + text(window, R.id.tv_game_name));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(gravity, params.gravity);
        assertEquals(y, params.y);
        return window;
    }

    private List<View> windows() {
        List<View> found = new ArrayList<>();
        // Only views holding a tv_title count as promotion windows; any other views the window
        // manager holds are left out.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.tv_title) != null) {
                found.add(view);
            }
        }
        return found;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }
}
