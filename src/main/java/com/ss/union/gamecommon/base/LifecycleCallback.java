package com.ss.union.gamecommon.base;

/**
 * Told of a fragment's lifecycle.
 */
public interface LifecycleCallback {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
