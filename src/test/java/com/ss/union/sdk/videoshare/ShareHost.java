package com.ss.union.sdk.videoshare;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cysaren.jinx.testing.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A device for the share tests: storage mounted, on Wi-Fi, no notices; plays the DouYin app's start. */
final class ShareHost {
    /** The DouYin app's package, as the open SDK stand-in looks for it. */
    static final String DOUYIN = "standin.douyin";

    /**
     * Static helpers only.
     */
    private ShareHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the SDK and returns the game's activity. */
    static Activity start() throws Exception {
        // Storage and network are set before initSdk, so the SDK starts on a mounted, connected
        // device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Files.write(TestHost.data("game_sdk/light_game_notices.json").toPath(),
                "{\"message\":\"success\",\"data\":[]}".getBytes(UTF_8));
        TestHost.initSdk();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The share checks for this package; without it the share fails with -1001.
     */
    static void installDouYin() {
        PackageInfo info = new PackageInfo();
        info.packageName = DOUYIN;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Writes a video of the given size and length (720x1280) at path. */
    static File video(String path, int bytes, long durationMs) throws Exception {
        File file = new File(path);
        // Creates missing parent folders, so paths such as the record file path can be written.
        file.getParentFile().mkdirs();
        // Each byte is its index mod 256 (index 300 holds 44), so copies can be compared byte by
        // byte.
        byte[] data = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            data[i] = (byte) i;
        }
        Files.write(file.toPath(), data);
        // The duration here is what the length checks read. The metadata is registered against
        // this exact path string.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return file;
    }

    /** Waits for the app to start an activity (such as the DouYin app) and shows it. */
    static Activity next() throws Exception {
        // The SDK may start the activity from another thread, so poll until one is queued.
        TestHost.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return TestHost.startNextActivity();
    }
}
