package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.model.PromotionItem;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.views.GVideoPlayLayout;

/**
 * Shows the cross promotion's floating window over the game and takes it away again.
 */
public class FloatViewManager {

    /**
     * Shows nothing while no promotion has its video downloaded. edge 0 puts the window on the
     * left edge, any other value on the right; centerY is its y offset from the screen's middle.
     */
    public static void create(Activity activity, int edge, int centerY) {
        LogDatabase logDatabase = ReporterFactory.getLogDatabase(activity.getApplicationContext());
        // null while no promotion has its video downloaded.
        PromotionItem item = logDatabase.queryCrossPromotion();
        if (item == null) {
            return;
        }
        // Counted when the promotion is chosen, even if its video then fails to load.
        logDatabase.updateCrossPromotionShowCount(item.getRecId(), item.getShowCount() + 1);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getInstance().getResourceId("layout", "tt_ss_float_window"), null);
        GVideoPlayLayout videoLayout = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "video_layout"));
        // Plays only if the local file was accepted; the window shows either way.
        if (videoLayout.setVideoPath(item.getVideoLocalPath())) {
            videoLayout.play();
        }
        FloatManager.FloatConfig config = new FloatManager.FloatConfig();
        config.activity = activity;
        config.promotionItem = item;
        config.view = view;
        config.width = WindowManager.LayoutParams.WRAP_CONTENT;
        config.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Only 0 means left; every other value means right.
        config.gravity = edge == 0 ? Gravity.LEFT : Gravity.RIGHT;
        // x is left at 0.
        config.y = centerY;
        // Replaces any window already shown.
        FloatManager.show(config);
    }

    public static void destroy() {
        FloatManager.dismiss();
    }
}
