package com.ss.union.gamecommon.floatUtil;

/**
 * A floating view that FloatManager shows and hides.
 */
abstract class FloatViewBase {
    public abstract void show();

    abstract void hide();
}
