package com.ss.union.sdk.common.permission.callback;

public class PermissionCallbacks {

    /**
     * At most one of the two methods is called per request.
     */
    public interface PermissionResultCallback {
        /** All asked permissions are held. */
        void onGranted();

        /** The first permission that was refused. */
        void onDenied(String permission);
    }
}
