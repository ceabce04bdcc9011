// Stand-in for the downloader library: what a download dialog shows.
package com.ss.android.download.api.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DownloadAlertDialogInfo {
    public Context mContext;
    public View mView;
    public String mTitle;
    public String mMessage;
    public String mPositiveBtnText;
    public String mNegativeBtnText;
    public Drawable mIcon;
    public boolean mCancelableOnTouchOutside;
    public OnDialogStatusChangedListener mDialogStatusChangedListener;

    public interface OnDialogStatusChangedListener {
        void onPositiveBtnClick(DialogInterface dialog);

        void onNegativeBtnClick(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
