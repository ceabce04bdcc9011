/*
 * Watches the system-dialog close broadcast and calls its listener when the reason is the Home
 * key. Registering happens in the constructor, so each instance must have unregister called once
 * before its context goes away.
 */
package com.ss.union.gamecommon.floatUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered from construction until unregister(); tells the listener when the Home key closes
 * the system dialogs.
 */
class HomeKeyReceiver extends BroadcastReceiver {
    private final Context context;
    private final FloatCloseListener listener;

    HomeKeyReceiver(Context context, FloatCloseListener listener) {
        this.context = context;
        this.listener = listener;
        // Registers on the given context; Android throws if unregister runs twice.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other reasons for closing system dialogs are ignored.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            listener.onClose();
        }
    }

    void unregister() {
        context.unregisterReceiver(this);
    }
}
