package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.view.View;

import com.ss.union.gamecommon.model.PromotionItem;

/**
 * Holds the one floating panel; showing a new one dismisses the old.
 */
class FloatManager {
    /**
     * At most one panel; null while none is shown.
     */
    private static FloatPanel panel;

    static void show(FloatConfig config) {
        // The old panel is hidden before the new one shows.
        dismiss();
        panel = new FloatPanel(config);
        panel.show();
    }

    static void dismiss() {
        // With nothing shown this does nothing, so it can be called any time.
        if (panel != null) {
            panel.hide();
            panel = null;
        }
    }

    /**
     * Everything the panel's window needs: the promotion, the content view, its size and its
     * position (x and y as in WindowManager.LayoutParams).
     */
    static class FloatConfig {
        Activity activity;
        PromotionItem promotionItem;
        View view;
        int width;
        int height;
        int gravity;
        int x;
        int y;
    }
}
