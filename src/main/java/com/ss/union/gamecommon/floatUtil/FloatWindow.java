/*
 * Shows a promotion view in its own WindowManager window over an Activity and ties it to a
 * download of the promoted game. setSize, setPosition and setView only fill the LayoutParams and
 * store the view. show() then looks up child views by resource name, fills the labels, binds a
 * download listener and adds the view, so the setters must run before it. A click reports an event
 * and starts a download unless one is running, and the listener callbacks drive the progress bar,
 * the status text and the downloading flag. hide() unbinds the download, removes the view and
 * reports the close.
 */
package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.union.gamecommon.model.PromotionItem;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.download.DownloadManager;

import org.json.JSONException;
import org.json.JSONObject;

class FloatWindow extends FloatWindowBase implements View.OnClickListener {
    private static final String TAG = "FloatWindow";
    /**
     * Set to the promotion's rec id in bindDownload; it is the key used both to start and to
     * unbind the download.
     */
    private long adId = 0L;
    private final PromotionItem adInfo;
    private Context context;
    private View contentView;
    /**
     * True from start or active callbacks until idle, pause, failure, finish or install; onClick
     * checks it so a running download gets no second start action.
     */
    private boolean downloading;
    private DownloadManager downloadManager;
    private final WindowManager.LayoutParams layoutParams;
    private int posX;
    private int posY;
    private ProgressBar progressBar;
    private TextView statusText;
    private final WindowManager windowManager;

    FloatWindow(Activity activity, PromotionItem adInfo) {
        this.windowManager = activity.getWindowManager();
        this.adInfo = adInfo;
        this.layoutParams = new WindowManager.LayoutParams();
        // Only the application context is kept; it is used for the download manager and the
        // reporter.
        this.context = activity.getApplicationContext();
        this.downloadManager = DownloadManager.getDefault();
    }

    @Override
    public void setSize(int width, int height) {
        this.layoutParams.width = width;
        this.layoutParams.height = height;
    }

    @Override
    public void setView(View view) {
        // Not focusable and not touch modal: key input stays with the activity, and touches
        // outside this window go to the windows behind it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Zero sets no animation style, so the window appears and disappears without one.
        this.layoutParams.windowAnimations = 0;
        this.contentView = view;
    }

    @Override
    public void setPosition(int gravity, int x, int y) {
        this.layoutParams.gravity = gravity;
        this.posX = x;
        this.layoutParams.x = x;
        this.posY = y;
        this.layoutParams.y = y;
    }

    @Override
    public void show() {
        // With no promotion nothing is looked up or added; hide() checks the same condition before
        // removeView.
        if (this.adInfo != null) {
            this.progressBar = this.contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tv_download_progress"));
            TextView titleTextView = this.contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tv_title"));
            TextView gameNameTextView = this.contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tv_game_name"));
            // A null or empty title falls back to a fixed label, and the game name below does the
            // same.
            if (!TextUtils.isEmpty(this.adInfo.getTitle())) {
                titleTextView.setText(this.adInfo.getTitle());
            } else {
                titleTextView.setText("星河联运游戏");
            }
            if (!TextUtils.isEmpty(this.adInfo.getGameName())) {
                gameNameTextView.setText(this.adInfo.getGameName());
            } else {
                gameNameTextView.setText("星河联运游戏");
            }
            // A maximum of 100 matches the percent values the download callbacks pass to
            // setProgress.
            this.progressBar.setMax(100);
            this.statusText = this.contentView.findViewById(ResourceUtils.getInstance().getResourceId("id", "tv_game_download"));
            this.contentView.setOnClickListener(this);
            // progressBar and statusText are already set here, so listener callbacks that arrive
            // during or after binding can update them.
            bindDownload(this.adInfo);
            // RGBA_8888 gives the window an alpha channel for translucent parts of the view.
            this.layoutParams.format = PixelFormat.RGBA_8888;
            this.windowManager.addView(this.contentView, this.layoutParams);
            // Result 1 marks the window as shown; hide() sends the same event with result 0.
            reportEvent(this.adInfo, "show", 1);
        }
    }

    /**
     * Properties carry a fixed position value plus the rec id and package name; a JSONException is
     * only printed, and the event is still sent with whatever was put.
     */
    private static void reportEvent(PromotionItem promotionItem, String event, int result) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("position", "video_window");
            properties.put("rec_id", promotionItem.getRecId());
            properties.put("rec_package_name", promotionItem.getPkgName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.onEvent(null, "Light_GAME", event, result, properties);
    }

    /**
     * Removes the view only when show() added it, which happens only when adInfo is non-null. Turns
     * off the auto-install intercept that bindDownload enabled and detaches the listener.
     */
    @Override
    public void hide() {
        this.downloadManager.setAutoInstallIntercept(this.context, false);
        cancelDownload();
        if (this.adInfo != null) {
            this.windowManager.removeView(this.contentView);
        }
        if (this.adInfo != null && this.adInfo.needsReport()) {
            ReporterFactory.getInstance(this.context).report(this.adInfo.getRecId());
        }
        if (this.adInfo != null) {
            reportEvent(this.adInfo, "show", 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.adInfo != null) {
            // For a click the result slot carries the game id rather than a 0 or 1 flag.
            reportEvent(this.adInfo, "click", this.adInfo.getGameId());
        }
        // Taps while a download is active are ignored; after a pause or failure the flag is false,
        // so a tap sends the action again.
        if (!this.downloading) {
            startDownload();
        }
    }

    private void bindDownload(PromotionItem promotionItem) {
        // Final copy so the anonymous listener can read the item in its callbacks.
        final PromotionItem item = promotionItem;
        this.adId = promotionItem.getRecId();
        DownloadStatusChangeListener listener = new DownloadStatusChangeListener() {
            @Override
            public void onIdle() {
                FloatWindow.this.downloading = false;
                Log.e(FloatWindow.TAG, "onIdle");
                // Idle resets the bar to 0 and shows the initial label.
                FloatWindow.this.progressBar.setProgress(0);
                FloatWindow.this.statusText.setText("试玩");
            }

            @Override
            public void onDownloadStart(DownloadModel model, DownloadController controller) {
                Log.e(FloatWindow.TAG, "DownloadListenerForBtn onDownloadStart");
                FloatWindow.this.downloading = true;
                // A started promotion is not retired when the window closes.
                item.setStartDownload(true);
                ReporterFactory.getInstance(FloatWindow.this.context).report(item.getRecId(), true);
            }

            @Override
            public void onDownloadActive(DownloadShortInfo info, int percent) {
                FloatWindow.this.downloading = true;
                Log.e(FloatWindow.TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
                FloatWindow.this.progressBar.setProgress(percent);
                // For example, percent 42 sets the bar to 42 and the text to "42 %".
                FloatWindow.this.statusText.setText(String.format("%d %%", percent));
            }

            @Override
            public void onDownloadPaused(DownloadShortInfo info, int percent) {
                Log.e(FloatWindow.TAG, "DownloadListenerForBtn onDownloadPaused");
                // Pausing leaves the bar and text at their last values.
                FloatWindow.this.downloading = false;
            }

            @Override
            public void onDownloadFailed(DownloadShortInfo info) {
                Log.e(FloatWindow.TAG, "DownloadListenerForBtn onDownloadFailed");
                FloatWindow.this.downloading = false;
            }

            @Override
            public void onInstalled(DownloadShortInfo info) {
                FloatWindow.this.downloading = false;
                FloatWindow.this.statusText.setText("打开");
                // Install reports the rec id, as hide() does for promotions that need it.
                ReporterFactory.getInstance(FloatWindow.this.context).report(item.getRecId());
            }

            @Override
            public void onDownloadFinished(DownloadShortInfo info) {
                FloatWindow.this.downloading = false;
                Log.e(FloatWindow.TAG, "DownloadListenerForBtn onDownloadFinished");
                // Finishing fills the bar and switches the label to the install prompt.
                FloatWindow.this.progressBar.setProgress(100);
                FloatWindow.this.statusText.setText("安装");
            }
        };
        // Registers the listener under adId; cancelDownload later unbinds with the same id.
        this.downloadManager.bindDownload(this.context, this.adId, promotionItem.getDownloadUrl(), promotionItem.getPkgName(), promotionItem.getGameName(), null, listener);
        // The intercept stays on while the download is bound; hide() turns it off.
        this.downloadManager.setAutoInstallIntercept(this.context, true);
    }

    private void startDownload() {
        // Relies on adId set in bindDownload, so this must run only after show() has bound the
        // promotion.
        this.downloadManager.sendDownloadAction(this.adId, this.adInfo.getGameId(), this.adInfo.getRecId(), -1L, "", this.adInfo.getPkgName());
    }

    private void cancelDownload() {
        this.downloadManager.unbindDownload(this.adId);
    }
}
