/*
 * Keeps a FloatWindow configured from a FloatManager.FloatConfig and tracks whether its view is on
 * screen. The constructor sets the window's size, position and view, and registers a
 * HomeKeyReceiver whose close callback calls FloatManager.dismiss. The first show() adds the
 * window; a later show() only makes the view visible again. hide() removes the window, unregisters
 * the receiver and drops its config references.
 */
package com.ss.union.gamecommon.floatUtil;

import android.view.View;

public class FloatPanel extends FloatViewBase {
    private FloatManager.FloatConfig config;
    private HomeKeyReceiver dismisser;
    private boolean firstShow = true;
    private FloatWindowBase window;
    private boolean visible;

    FloatPanel(FloatManager.FloatConfig config) {
        this.config = config;
        this.window = new FloatWindow(config.activity, config.promotionItem);
        this.window.setSize(this.config.width, this.config.height);
        this.window.setPosition(this.config.gravity, this.config.x, this.config.y);
        this.window.setView(this.config.view);
        this.dismisser = new HomeKeyReceiver(this.config.activity.getApplicationContext(), new FloatCloseListener() {
            @Override
            public void onClose() {
                FloatManager.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Only the first call adds the window through window.show(); after that the view is
        // treated as already attached, so a later call only changes its visibility.
        if (this.firstShow) {
            this.window.show();
            this.firstShow = false;
            this.visible = true;
        } else if (!this.visible) {
            getView().setVisibility(View.VISIBLE);
            this.visible = true;
        }
    }

    @Override
    void hide() {
        this.window.hide();
        // Nulling the receiver after unregistering means a second hide() does not unregister it
        // twice.
        if (this.dismisser != null) {
            this.dismisser.unregister();
            this.dismisser = null;
        }
        if (this.config != null) {
            // Clearing the activity and view in the shared config releases them once the panel is
            // hidden.
            this.config.activity = null;
            this.config.view = null;
            this.config = null;
        }
        this.visible = false;
    }

    public View getView() {
        return this.config.view;
    }
}
