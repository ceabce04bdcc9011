/*
 * Requests runtime permissions for a given activity. request collects the ones not yet granted and
 * answers onGranted at once when none are missing. Otherwise it adds a headless RequestFragment
 * that asks the system and turns the result into one callback.
 */
package com.ss.union.sdk.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ss.union.sdk.common.permission.callback.PermissionCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of any activity. Permissions already held answer at
 * once; the others are asked through a headless fragment that hands the answer on.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    /**
     * Lets the fragment ignore results of requests it did not make.
     */
    private static final int REQUEST_CODE = 0x4c48;

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void request(String[] permissions, PermissionCallbacks.PermissionResultCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23 permissions are granted at install, so nothing is collected and the
            // caller gets onGranted straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Runs the add now so the fragment is attached before requestPermissions, which needs a
        // host activity.
        manager.executePendingTransactions();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallbacks.PermissionResultCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The fragment is removed once it has an answer, whatever the answer is.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // A missing or refused result counts as denied. With CAMERA, RECORD_AUDIO answered
                // GRANTED, DENIED, onDenied gets RECORD_AUDIO and onGranted is skipped.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    callback.onDenied(permissions[i]);
                    return;
                }
            }
            callback.onGranted();
        }
    }
}
