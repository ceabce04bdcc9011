/*
 * Delivers an activity result to a callback instead of to the host activity's onActivityResult.
 * Each call adds a fresh headless ResultFragment to the activity, starts the intent from it, and
 * that fragment passes the matching result on and removes itself.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * Starts an activity for a result on behalf of any activity: a headless fragment added to it
 * receives the result and hands it to the callback, then removes itself.
 */
public class ActivityResultHelper {
    private static final String TAG = "ActivityResultHelper";
    /**
     * Results arriving with any other request code are ignored by the fragment.
     */
    private static final int REQUEST_CODE = 0x4c47;

    private final Activity activity;

    public interface ActivityResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    public ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // The state-loss variant lets this run even after the activity saved its state.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Attaches the fragment right away; Fragment.startActivityForResult throws if it is not
        // yet attached.
        manager.executePendingTransactions();
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ResultFragment extends Fragment {
        ActivityResultCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A foreign request code leaves the fragment in place.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
            // One result per fragment: it removes itself after delivering, even with no callback.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
