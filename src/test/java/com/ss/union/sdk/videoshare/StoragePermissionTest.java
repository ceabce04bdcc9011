/*
 * Checks that the AI edit asks for storage permission when the app lacks it and goes on only once
 * the permission is given. The first call refuses one of the two permissions and expects -3005.
 * The second call must ask only for the refused one, which the test grants, and the edit then
 * succeeds. answer plays the system permission dialog: it takes the request the activity started
 * for result and grants the chosen permissions on the shadow application. It then returns a result
 * intent built with the platform's permission extras.
 */
package com.ss.union.sdk.videoshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without storage permission the SDK asks for it; the edit goes on only when it is given. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    /**
     * Order matters: the first request's names are compared with this array by assertArrayEquals,
     * write first, then read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<LGAIVideoEditorShareResult> results = new ArrayList<>();
    private final LGAIVideoEditorShareCallback callback = new LGAIVideoEditorShareCallback() {
        public void onSuc(LGAIVideoEditorShareResult result) {
            results.add(result);
        }

        public void onFail(LGAIVideoEditorShareResult result) {
            results.add(result);
        }

        // Progress is not checked here.
        public void onEditingProgress(int percent) {
        }
    };

    @Test
    public void editAsksForStorageAndFailsWhenRefused() throws Exception {
        Activity activity = ShareHost.start();
        LGAIVideoEditorShareDTO dto = new LGAIVideoEditorShareDTO();
        dto.activity = activity;
        dto.inputVideoPath = ShareHost.video(activity.getFilesDir() + "/a.mp4", 10, 4000).getPath();
        dto.dyShareAfterEditedVideo = false;

        LGSDK.aiEditorVideoShare(dto, callback);
        // WRITE is granted and READ is refused.
        answer(activity, STORAGE, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        TestHost.await(() -> results.size() == 1);
        assertEquals(-3005, results.get(0).getErrNo());

        // only the refused one is asked again
        LGSDK.aiEditorVideoShare(dto, callback);
        // Only READ is requested the second time, since WRITE was already granted.
        answer(activity, new String[]{STORAGE[1]}, PackageManager.PERMISSION_GRANTED);
        TestHost.await(() -> results.size() == 2);
        assertEquals(0, results.get(1).getErrNo());
    }

    /** Plays the system's permission dialog. */
    private static void answer(Activity activity, String[] asked, int... grants) {
        // Running main-looper work first lets the SDK start its permission request before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(asked, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // grants[i] belongs to asked[i]; only granted ones are added to the shadow application, so
        // a refused one is still missing on the next call.
        for (int i = 0; i < grants.length; i++) {
            if (grants[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            }
        }
        // The result carries the names and grant codes under the same extra keys the request used.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        // Delivering the result back to the activity lets the SDK continue or fail the edit.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }
}
