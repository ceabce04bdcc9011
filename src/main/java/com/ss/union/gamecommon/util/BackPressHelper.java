package com.ss.union.gamecommon.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Gives the fragment shown in the activity's fragment_container the first say on a back press.
 */
public class BackPressHelper {

    public interface BackPressHandler {
        /** Returns true when the press was consumed. */
        boolean onBackPressed();
    }

    public static boolean handleBackPressed(FragmentActivity activity) {
        Fragment shown = activity.getSupportFragmentManager()
                .findFragmentById(ResourceUtils.getInstance().getResourceId("id", "fragment_container"));
        // False when the container holds no fragment or the fragment does not implement
        // BackPressHandler, so the activity handles the press.
        return shown instanceof BackPressHandler && ((BackPressHandler) shown).onBackPressed();
    }
}
