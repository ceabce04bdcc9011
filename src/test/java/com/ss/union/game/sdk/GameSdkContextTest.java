/*
 * Checks how the SDK context starts through LGSDK and the test host. It covers the version string,
 * the permission request, the argument checks in init, the app-id refresh driven by a served
 * answer file, and the screen-record switch read from a served config. Tests that rewrite a served
 * data file run the SDK against it inside try and write the saved bytes back in finally. Later
 * starts in the same test therefore see the usual answer again. Stored ids live in the
 * game_applog_stats shared preferences, which storedAppId reads.
 */
package com.ss.union.game.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cysaren.jinx.MainActivity;
import com.cysaren.jinx.testing.TestHost;
import com.ss.union.gamecommon.LGConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSdkContextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionJoinsSdkAndAdVersionsAndPermissionsAreAskedFor() {
        TestHost.initSdk();
        // The expected string is the constant 133, a " - " separator and the ad SDK's own version,
        // so a change on either side breaks the test.
        assertEquals("133 - " + TTAdSdk.getAdManager().getSDKVersion(), LGSDK.getSDKVersion());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the request instead of showing a dialog; the last recorded request
        // must include READ_PHONE_STATE.
        LGSDK.requestPermissionIfNecessary(activity);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void initRejectsMissingContextConfigAndEmptyAppId() {
        LGConfig config = MainActivity.config(app);
        assertThrows(NullPointerException.class, () -> LGSDK.init(null, config));
        assertThrows(NullPointerException.class, () -> LGSDK.init(app, null));
        // An empty app id already fails in the builder, before init is reached.
        assertThrows(NullPointerException.class, () -> new LGConfig.Builder().appID(""));
    }

    @Test
    public void refreshedAppIdIsStoredOnlyWithAllIdsAndWinsOnNextStart() throws Exception {
        File answer = TestHost.data("game_sdk/light_game_init_param.json");
        byte[] served = Files.readAllBytes(answer.toPath());
        // This token has fewer ids than the normal served answer, and after it no appID may be
        // stored.
        String partial = token("{\"appID\":\"165001\",\"dy_appID\":\"awjinx003\",\"ad_appID\":\"5001123\"}");
        // The file becomes a success envelope whose data field holds the token; the original bytes
        // stay in served for the restore in finally.
        Files.write(answer.toPath(), ("{\"message\":\"success\",\"data\":\"" + partial + "\"}").getBytes(UTF_8));
        try {
            TestHost.initSdk();
            // The refresh runs in the started services, so they must run before the stored value
            // is read.
            TestHost.runStartedServices();
            assertNull(storedAppId());
        } finally {
            Files.write(answer.toPath(), served);
        }

        // The partial answer stored nothing, so before services run the id in use is still
        // awjinx001.
        TestHost.initSdk();
        assertEquals("awjinx001", GameSdkContext.getInstance().getDouyinAppId());
        TestHost.runStartedServices();
        String data = new JSONObject(new String(served, UTF_8)).getString("data");
        // With the normal answer, the whole data token is stored as served, not its decrypted
        // contents.
        assertEquals(data, storedAppId());

        // On the third start the stored token supplies the ids, giving awjinx002 and 165001.
        GameSdkContext sdk = TestHost.initSdk();
        assertEquals("awjinx002", sdk.getDouyinAppId());
        assertEquals("165001", sdk.getAppId());
    }

    @Test
    public void supportCheckFollowsServedRecordSwitch() throws Exception {
        File config = TestHost.data("game_sdk/config.json");
        byte[] served = Files.readAllBytes(config.toPath());
        Files.write(config.toPath(), ("{\"status\":0,\"data\":{\"record_screen_switch\":"
                + "{\"status\":false,\"code\":-2001,\"message\":\"closed today\"}}}").getBytes(UTF_8));
        try {
            TestHost.initSdk();
            // The switch is fetched in the background, so the check is polled; both the code -2001
            // and the message come from the served record_screen_switch.
            TestHost.await(() -> LGSDK.checkSupScreenReocrd(app).getErrNo() == -2001
                    && "closed today".equals(LGSDK.checkSupScreenReocrd(app).getErrMsg()));
        } finally {
            Files.write(config.toPath(), served);
        }

        TestHost.initSdk();
        // After a fresh start on the restored config, the check reports 0 and the sharing topic
        // comes from that config.
        TestHost.await(() -> LGSDK.checkSupScreenReocrd(app).getErrNo() == 0
                && "#jinx".equals(ScreenRecordConfig.getInstance().getVideoConfig().sharingTopic));
    }

    private String storedAppId() {
        // Null until a refresh has stored an appID.
        return app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).getString("appID", null);
    }

    /** An app id token as the service makes it. */
    private static String token(String json) throws Exception {
        // Encrypts the JSON with AES in ECB mode with PKCS5 padding, then Base64-encodes the bytes
        // into the string put in the data field.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("jinxGameSdkKey16".getBytes(UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(UTF_8)));
    }
}
