/*
 * Told when a floating window should close, as on Home.
 */
package com.ss.union.gamecommon.floatUtil;

interface FloatCloseListener {
    void onClose();
}
