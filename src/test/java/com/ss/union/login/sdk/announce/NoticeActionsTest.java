/*
 * Starts the SDK on Wi-Fi until its notice activity shows, then works through the notices with the
 * action button. Two clicks reach the notice with the user agreement row. Each click on that row
 * toggles the check image between deny and agree, and a third click toggles it once more before
 * the final action click finishes the activity. Uploaded events must report the window click for
 * notice 9003 with error_code 1, and the update's download start and finish for notice 9002.
 */
package com.ss.union.login.sdk.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.jinx.R;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoticeActionsTest {

    @Test
    public void updateButtonDownloadsAndAgreementClickReportsTheChoice() throws Exception {
        // events are uploaded at once on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MobileActivity activity = Notices.start();
        // The agreement row is hidden on the first notice.
        assertEquals(View.GONE, Notices.view(activity, R.id.user_agreement_layout).getVisibility());
        Notices.click(activity, R.id.action_btn);
        Notices.click(activity, R.id.action_btn);

        View agreement = Notices.view(activity, R.id.user_agreement_layout);
        ImageView check = (ImageView) Notices.view(activity, R.id.user_agreement_switch);
        assertEquals(View.VISIBLE, agreement.getVisibility());
        agreement.performClick();
        assertEquals(R.drawable.tt_ss_deny_user_agreement, shadowOf(check.getDrawable()).getCreatedFromResId());
        agreement.performClick();
        assertEquals(R.drawable.tt_ss_agree_user_agreement, shadowOf(check.getDrawable()).getCreatedFromResId());
        agreement.performClick();
        Notices.click(activity, R.id.action_btn);
        assertTrue(activity.isFinishing());
        // Waits for the window click's upload; error_code 1 records the choice left after three
        // toggles.
        assertEquals(1, Notices.event("window_click", 9003).getInt("error_code"));

        // the update's click started its download, whose events carry the update's notice
        assertEquals("update_window", Notices.event("click_start", 9002).getString("position"));
        // Only the wait matters here; the finish event's fields are not checked.
        Notices.event("download_finish", 9002);
    }
}
