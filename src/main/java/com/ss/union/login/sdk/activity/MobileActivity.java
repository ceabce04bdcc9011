/*
 * Single host activity whose content is chosen by an int flow extra. The static launchers build
 * the Intent through ActivityNavigator.ActivityStarter. On init the activity reads that flow
 * (FLOW_LOGIN when the extra is absent) and an optional transparent-background flag. handleFlow
 * then either places a screen-capture or announcement fragment in the fragment_container view, or
 * finishes at once with RESULT_OK. Back presses go to BackPressHelper first, then pop the fragment
 * back stack, and with an empty stack close the activity through ActivityNavigator.finishActivity.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.announce.AnnounceFragment;
import com.ss.union.login.sdk.launcher.ActivityNavigator;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.activity.BaseActivity;
import com.ss.union.sdk.videoshare.capture.ScreenCaptureFragment;

import java.util.ArrayList;

public class MobileActivity extends BaseActivity {

    public static final String TAG = MobileActivity.class.getSimpleName();

    /**
     * Boolean extra; when true, init replaces the window background with the "transparent" color
     * resource before any fragment is shown.
     */
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";

    public static final String BUNDLE_FLOW_TYPE = "flow_type";
    public static final String BUNDLE_ANNOUNCE_KEY = "announces";

    /**
     * Values of the BUNDLE_FLOW_TYPE extra; FLOW_LOGIN, like any unlisted value, makes handleFlow
     * finish immediately with RESULT_OK.
     */
    public static final int FLOW_ANNOUNCE_CODE = 14;
    public static final int FLOW_SCREEN_RECORD = 16;
    public static final int FLOW_LOGIN = 2;

    /**
     * Started from an Activity, so a nonzero requestCode makes the launch go through
     * ActivityResultHelper; passing 0 makes ActivityStarter.requestCode throw
     * IllegalArgumentException.
     */
    public static void startScreenRecord(Activity activity, int requestCode) {
        launchWithFlow(activity, requestCode, FLOW_SCREEN_RECORD, true);
    }

    /**
     * Built with fromContext, so ActivityStarter.start cannot deliver a result here: it logs that
     * and launches with FLAG_ACTIVITY_NEW_TASK, even when context is an Activity. requestCode must
     * still be nonzero.
     */
    public static void startAnnounce(Context context, int requestCode,
            ArrayList<AnnounceInfo> announceInfos) {
        launchAnnounceFlow(context, requestCode, FLOW_ANNOUNCE_CODE,
                announceInfos);
    }

    private static void launchWithFlow(Activity activity, int requestCode, int flow,
            boolean isBgTransparent) {
        ActivityNavigator.ActivityStarter.fromActivity(activity)
                .targetActivityClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flow)
                .putBoolean(KEY_IS_BG_TRANSPARENT, isBgTransparent)
                .requestCode(requestCode)
                .start();
    }

    private static void launchAnnounceFlow(Context context, int requestCode, int flow,
            ArrayList<AnnounceInfo> announceInfos) {
        ActivityNavigator.ActivityStarter.fromContext(context)
                .targetActivityClass(MobileActivity.class)
                .putInt(BUNDLE_FLOW_TYPE, flow)
                .putParcelableArrayList(BUNDLE_ANNOUNCE_KEY, announceInfos)
                .requestCode(requestCode)
                .start();
    }

    @Override
    public void init() {
        super.init();
        Log.e(TAG, "init: 执行初始化");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int flow = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);

        boolean isBgTransparent = getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false);
        if (isBgTransparent) {
            getWindow().setBackgroundDrawableResource(
                    ResourceUtils.getInstance().getResourceId("color", "transparent"));
        }

        handleFlow(flow);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "MobileActivity onDestroy: ");
    }

    private void handleFlow(int flow) {
        switch (flow) {
            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenCaptureFragment());
                break;
            case FLOW_LOGIN:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case FLOW_ANNOUNCE_CODE: {
                // Starts the announcement chain at index 0; if the list extra is missing, the
                // fragment receives null and finishes this activity itself.
                showFragment(AnnounceFragment.newInstance
                        (getIntent().getParcelableArrayListExtra(BUNDLE_ANNOUNCE_KEY), 0));
                break;
            }
            default:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getInstance().getResourceId("layout", "mobile_activity");
    }

    @Override
    public void onBackPressed() {
        // A true return means the press was handled, so neither the back stack nor finishing is
        // touched; AnnounceFragment implements this helper's BackPressHandler interface.
        if (com.ss.union.gamecommon.util.BackPressHelper.handleBackPressed(this)) {
            return;
        }
        // With nothing to pop, finish with the slide-out animation, or start the app's launch
        // intent instead when this activity is the task root.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(Activity.RESULT_OK);
            ActivityNavigator.finishActivity(this, true, true);
        } else {
            super.onBackPressed();
        }
    }

    public void showFragment(Fragment fragment) {
        showFragmentAnimated(fragment, false /*pushed*/);
    }

    /**
     * When getFragments() returns null, the fragment is placed without animation. When pushed is
     * true and the back stack has entries, the top entry is popped and the given fragment is not
     * shown. Otherwise the fragment replaces the container content with slide animations. Neither
     * transaction calls addToBackStack, so these replacements add no back-stack entries.
     */
    public void showFragmentAnimated(Fragment fragment, boolean pushed) {
        if (getSupportFragmentManager().getFragments() == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(
                            ResourceUtils.getInstance().getResourceId("id", "fragment_container"),
                            fragment,
                            fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else if (pushed && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    ResourceUtils.getInstance().getResourceId("anim", "slide_in_right"),
                    ResourceUtils.getInstance().getResourceId("anim", "slide_out_left"),
                    ResourceUtils.getInstance().getResourceId("anim", "slide_in_left"),
                    ResourceUtils.getInstance().getResourceId("anim", "slide_out_right"));
            transaction.replace(
                    ResourceUtils.getInstance().getResourceId("id", "fragment_container"),
                    fragment,
                    fragment.getClass().getSimpleName());
            // commitAllowingStateLoss does not throw after the activity's state is saved, but the
            // change can then be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }
}
