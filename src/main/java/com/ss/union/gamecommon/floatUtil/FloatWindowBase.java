/*
 * Window contract used by FloatPanel: set size, position and view, then show, then hide.
 */
package com.ss.union.gamecommon.floatUtil;

import android.view.View;

abstract class FloatWindowBase {
    abstract void hide();

    abstract void setPosition(int gravity, int x, int y);

    abstract void setSize(int width, int height);

    abstract void setView(View view);

    abstract void show();
}
