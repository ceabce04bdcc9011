/*
 * Checks the notice order. The first start shows the season notice, and a second start opens on
 * the update notice because the first was recorded as shown. In the first activity the action
 * button moves to the update notice. Back presses then lead to the agreement and finally finish
 * the activity.
 */
package com.ss.union.login.sdk.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysaren.jinx.R;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void noticesShowInTurnAndNoneIsShownTwice() throws Exception {
        MobileActivity activity = Notices.start();
        assertShows(activity, "Season two has begun", "Next", "announce.html");

        // the shown notice was recorded: the next start leaves it out
        assertShows(Notices.start(), "A new version is out", "Update", "update.html");

        Notices.click(activity, R.id.action_btn);
        assertShows(activity, "A new version is out", "Update", "update.html");
        activity.onBackPressed();
        assertShows(activity, "User agreement", "Close", "agreement.html");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void assertShows(MobileActivity activity, String title, String button, String page) {
        assertEquals(title, Notices.text(activity, R.id.announce_title));
        assertEquals(button, Notices.text(activity, R.id.action_btn));
        // The loaded URL is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(Notices.page(activity), Notices.page(activity).endsWith("/game_sdk/notices/" + page));
    }
}
