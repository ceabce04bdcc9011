/*
 * Base support-library Fragment that records its lifecycle in three flags and forwards resume,
 * pause, stop and destroy to a list of LifecycleCallback objects. Subclasses read resumed,
 * viewCreated and destroyed to learn where the fragment stands. After onDestroy the callback list
 * is emptied, and showFragment routes a new fragment through the host activity when it is a
 * MobileActivity.
 */
package com.ss.union.gamecommon.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.CallbackList;
import com.ss.union.login.sdk.activity.MobileActivity;

public abstract class BaseFragment extends Fragment  {

    protected boolean resumed;

    protected boolean viewCreated;

    protected boolean destroyed;

    /**
     * Private and starts empty; null entries are skipped each time callbacks fire.
     */
    private CallbackList<LifecycleCallback> listeners = new CallbackList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Clears all three flags at creation; each is then set or cleared by the matching callback
        // below.
        resumed = false;
        viewCreated = false;
        destroyed = false;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume returns, then callbacks fire in list order.
        resumed = true;
        if (!listeners.isEmpty()) {
            for (LifecycleCallback listener : listeners) {
                if (listener != null) {
                    listener.onResume();
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!listeners.isEmpty()) {
            for (LifecycleCallback listener : listeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop rather than on pause, so a paused but still visible fragment still reads
        // as resumed.
        resumed = false;
        if (!listeners.isEmpty()) {
            for (LifecycleCallback listener : listeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        destroyed = true;
        if (!listeners.isEmpty()) {
            for (LifecycleCallback listener : listeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // Runs only when the list was non-empty, after every callback has received onDestroy.
            listeners.clear();
        }
    }

    /**
     * Does nothing unless the hosting activity is a MobileActivity; the call is dropped, including
     * when the fragment is detached and getActivity() returns null.
     */
    protected void showFragment(Fragment fragment) {
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).showFragment(fragment);
        }
    }

}
