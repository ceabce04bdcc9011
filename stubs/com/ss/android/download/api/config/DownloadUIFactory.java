// Stand-in for the downloader library: the app's toasts, dialogs and notifications.
package com.ss.android.download.api.config;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;

import com.ss.android.download.api.model.DownloadAlertDialogInfo;

public interface DownloadUIFactory {
    void showToastWithDuration(Context context, String text, Drawable icon, int duration);

    Dialog showAlertDialog(DownloadAlertDialogInfo info);

    Notification buildNotification(NotificationCompat.Builder builder);
}
