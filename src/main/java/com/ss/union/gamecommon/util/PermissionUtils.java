package com.ss.union.gamecommon.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ss.union.game.sdk.GameSdkContext;

import java.util.Random;

public class PermissionUtils {
    private static final Random RANDOM = new Random();

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the SDK's app may write to external storage. */
    public static boolean checkPermission() {
        // Checked against the SDK's app context, not against a caller's activity.
        return hasPermission(GameSdkContext.getInstance().getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A random int from 0 (inclusive) to bound (exclusive). */
    public static int randomInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }
}
