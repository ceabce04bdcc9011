/*
 * Wraps the TTDownloader library for app downloads started from the SDK and turns its download
 * events into analytics events. getInstance creates one process-wide instance holding the
 * application context. getDefault returns that instance and, while GlobalInfo reports no download
 * event logger, first configures the downloader with permission, UI, network, settings and logging
 * hooks. Callers bind a download per view token with bindDownload, which remembers the model in
 * downloadModels. sendDownloadAction then records tracking info with ReporterFactory and asks the
 * downloader to act on that model's URL; unbindDownload and sendDownloadAction do nothing for an
 * unknown token. Events from the downloader or from an ad config come back through
 * handleDownloadEvent, which looks up the stored info by the event's ad id and reports to
 * EventTracker.
 */
package com.ss.union.sdk.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.ss.android.download.api.config.AppStatusChangeListener;
import com.ss.android.download.api.config.DownloadActionListener;
import com.ss.android.download.api.config.DownloadAutoInstallInterceptListener;
import com.ss.android.download.api.config.DownloadClearSpaceLisenter;
import com.ss.android.download.api.config.DownloadEventLogger;
import com.ss.android.download.api.config.DownloadNetworkFactory;
import com.ss.android.download.api.config.DownloadPermissionChecker;
import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.download.api.config.DownloadUIFactory;
import com.ss.android.download.api.config.IHttpCallback;
import com.ss.android.download.api.config.IPermissionCallback;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.download.SimpleDownloadEventConfig;
import com.ss.android.download.api.download.SimpleDownloadModel;
import com.ss.android.download.api.model.DownloadAlertDialogInfo;
import com.ss.android.download.api.model.DownloadEventModel;
import com.ss.android.downloadlib.BaseDownloadMonitorListener;
import com.ss.android.downloadlib.TTDownloader;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.union.game.sdk.GameSdkContext;
import com.ss.union.gamecommon.util.PermissionUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.common.report.ReporterFactory;
import com.ss.union.sdk.common.permission.PermissionRequester;
import com.ss.union.sdk.common.permission.callback.PermissionCallbacks;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
    public static String TAG = "DownloadManager";
    private static DownloadManager instance;
    /**
     * Maps each bound view token to its model. Rebinding the same token replaces the entry, and no
     * shown method removes entries, not even unbindDownload.
     */
    private Map<Long, DownloadModel> downloadModels = new HashMap<>();
    /**
     * Always the application context, because the constructor is only called from getInstance with
     * getApplicationContext().
     */
    private Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Does not create the instance; getInstance(Context) must have run first. When the
     * downloader's global event logger is still unset, the full downloader configuration in
     * configureDownloader runs here, on first use.
     */
    public static DownloadManager getDefault() {
        if (GlobalInfo.getDownloadEventLogger() == null) {
            instance.configureDownloader();
        }
        return instance;
    }

    /**
     * Lazy creation under the class lock. Once the instance exists, the context passed on later
     * calls is ignored. Storing the application context keeps the singleton from holding on to an
     * Activity.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Tracking data that sendDownloadAction hands to ReporterFactory and handleDownloadEvent reads
     * back. A value of -1 in recId or noticeId, or an empty position or package name, leaves that
     * field out of the reported extras.
     */
    public static class DownloadEventInfo {
        public DownloadEventInfo() {
        }

        /**
         * The parameter order here is (viewToken, recId, gameId, noticeId, ...), which differs
         * from sendDownloadAction's (viewToken, gameId, recId, noticeId, ...), so call sites must
         * keep the arguments matched.
         */
        DownloadEventInfo(long viewToken, long recId, long gameId, long noticeId, String position, String recPackageName) {
            this.viewToken = viewToken;
            this.recId = recId;
            this.gameId = gameId;
            this.position = position;
            this.noticeId = noticeId;
            this.recPackageName = recPackageName;
        }
        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String position;
        public String recPackageName;
    }

    /**
     * The view token doubles as the model id. Extra value 100001 marks the model, so
     * handleDownloadEvent can drop events from downloads not built here.
     */
    private DownloadModel buildDownloadModel(long viewToken, String downloadUrl, String packageName, String appName, String versionName) {
        return new SimpleDownloadModel.Builder()
                .setId(viewToken)
                .setVersionName(versionName)
                .setDownloadUrl(downloadUrl)
                .setPackagName(packageName)
                .setName(appName)
                .setExtraValue(100001)
                .build();
    }

    /**
     * Passing permission=true lets auto-install proceed by returning false from the interceptor.
     * Passing false blocks it. This replaces any interceptor installed earlier, including the one
     * set in configureDownloader.
     */
    public void setAutoInstallIntercept(final Context context, final boolean permission) {
        TTDownloader.inst(context.getApplicationContext()).getDownloadConfigure()
                .setDownloadAutoInstallInterceptListener(new DownloadAutoInstallInterceptListener() {
                    @Override
                    public boolean installIntercept(boolean auto) {
                        return !permission;
                    }
                });
    }

    public void bindDownload(Context context, long viewToken, String downloadUrl, String packageName, String appName, String versionName, DownloadStatusChangeListener callback) {
        Logger.debug("LightGameLog", "bind downloadID:" + viewToken + "，downloadUrl：" + downloadUrl + ",packageName :" + packageName + ",appnamne:" + appName);
        DownloadModel downloadModel = buildDownloadModel(viewToken, downloadUrl, packageName, appName, versionName);
        // Stored before binding, so unbindDownload and sendDownloadAction can later find the URL
        // by token.
        downloadModels.put(viewToken, downloadModel);
        getTTDownloader().bind(context, callback, downloadModel);
    }

    public void unbindDownload(long viewToken) {
        DownloadModel downloadModel = downloadModels.get(viewToken);
        if (downloadModel == null) {
            return;
        }
        // Unbinds by the model's URL. The map entry stays, so sendDownloadAction still finds this
        // token afterwards.
        getTTDownloader().unbind(downloadModel.getDownloadUrl(), 0);
    }

    public void sendDownloadAction(long viewToken, long gameId, long recId, long noticeId, String position, String recPackageName) {
        Logger.debug("LightGameLog", "download()viewToken" + viewToken + ",gameID:" + gameId + ",recID:" + recId + ",noticeID:" + noticeId + ",position:" + position + ",packageName:" + recPackageName);
        // Tracking info is stored before the token check, so it is recorded even when no model is
        // bound for viewToken.
        ReporterFactory.getInstance(GameSdkContext.getInstance().getAppContext()).putEventInfo(new DownloadEventInfo(viewToken, recId, gameId, noticeId, position, recPackageName));
        SimpleDownloadEventConfig eventConfig = buildEventConfig();
        DownloadModel downloadModel = downloadModels.get(viewToken);
        if (downloadModel == null) {
            return;
        }
        // The downloader is addressed by URL, not by token. Events from this action carry the
        // labels from buildEventConfig.
        getTTDownloader().action(downloadModel.getDownloadUrl(), 2, eventConfig, null);
    }

    /**
     * Routes download events raised through the ad SDK into the same handleDownloadEvent path, and
     * a null config is ignored. V3 events from this logger are only logged, never reported.
     */
    public void configureAdEventLogger(TTAdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        adConfig.setTTDownloadEventLogger(new TTDownloadEventLogger() {
            @Override
            public void onV3Event(DownloadEventModel downloadEventModel) {
                Logger.debug("LightGameLog", "setTTAdConfig:onV3Even:" + downloadEventModel.toString());
            }

            @Override
            public boolean shouldFilterOpenSdkLog() {
                return false;
            }

            @Override
            public void onEvent(DownloadEventModel downloadEventModel) {
                Logger.debug("LightGameLog", "setTTAdConfig:onEvent:" + downloadEventModel.toString());
                handleDownloadEvent(downloadEventModel);
            }
        });
        // Passes the four device model strings from getResetDeviceModels as the ad config's
        // clear-task-reset list.
        adConfig.setNeedClearTaskReset(getResetDeviceModels());
    }

    private TTDownloader getTTDownloader() {
        // Looked up on every call rather than cached; uses the stored application context.
        return TTDownloader.inst(context.getApplicationContext());
    }

    /**
     * Built fresh for each action. It enables click, completed and no-charge click events with
     * these labels.
     */
    private SimpleDownloadEventConfig buildEventConfig() {
        return new SimpleDownloadEventConfig.Builder()
                .setClickButtonTag("click_button")
                .setClickStartLabel("click_start")
                .setClickPauseLabel("click_pause")
                .setClickContinueLabel("click_continue")
                .setClickInstallLabel("click_install")
                .setOpenLabel("click_open")
                .setDownloadFailedLabel("download_failed")
                .setIsEnableClickEvent(true)
                .setIsEnableCompletedEvent(true)
                .setIsEnableNoChargeClickEvent(true)
                .build();
    }

    /**
     * Filters, renames and reports one download event. An event passes only if its label is in
     * EventReporter.validEvents, its ext value is 100001 (set in buildDownloadModel) and tracking
     * info is stored for its ad id. Position starts as video_window, is replaced by the stored
     * position, and then by download_notification when the tag matches. A JSONException is logged
     * and the event dropped.
     */
    private void handleDownloadEvent(DownloadEventModel downloadEventModel) {
        try {
            String eventLabel = downloadEventModel.getLabel();
            if (!EventReporter.validEvents.contains(eventLabel) || downloadEventModel.getExtValue() != 100001) {
                return;
            }
            JSONObject extras = new JSONObject();
            extras.put("position", "video_window");
            DownloadEventInfo downloadEventInfo = ReporterFactory.getInstance(GameSdkContext.getInstance().getAppContext()).getEventInfo(downloadEventModel.getAdId());
            Logger.debug("LightGameLog", "eventModel:label:" + downloadEventModel.getLabel());
            if (downloadEventInfo == null) {
                return;
            }

            // Most labels are reported unchanged. Only download_failed is renamed: for example, an
            // event whose ext JSON has extra.fail_status = -4 is reported as click_delete.
            switch (downloadEventModel.getLabel()) {
                case "click_item":
                    eventLabel = "click_item";
                    break;
                case "download_finish":
                    eventLabel = "download_finish";
                    break;
                case "install_finish":
                    eventLabel = "install_finish";
                    break;
                case "install_window_show":
                    eventLabel = "install_window_show";
                    break;
                case "download_failed":
                    int failStatus = getFailStatus(downloadEventModel);
                    if (failStatus == -4) {
                        eventLabel = "click_delete";
                        // Changes the DownloadEventInfo object that ReporterFactory returned, not
                        // a copy made here.
                        downloadEventInfo.position = "download_notification";
                    }
                    break;
                default:
                    break;
            }

            if (downloadEventInfo.recId != -1) {
                extras.put("rec_id", downloadEventInfo.recId);
            }
            if (downloadEventInfo.noticeId != -1) {
                extras.put("notice_id", downloadEventInfo.noticeId);
            }
            if (!TextUtils.isEmpty(downloadEventInfo.position)) {
                extras.put("position", downloadEventInfo.position);
            }
            if (!TextUtils.isEmpty(downloadEventInfo.recPackageName)) {
                extras.put("rec_package_name", downloadEventInfo.recPackageName);
            }

            // Checked last, so this tag overrides both the default and the stored position.
            if (downloadEventModel.getTag().equals("download_notificaion")) {
                extras.put("position", "download_notification");
            }
            // Reported under the Light_GAME category with the game id taken from the stored info.
            EventTracker.onEvent(context, "Light_GAME", eventLabel, downloadEventInfo.gameId, extras);
        } catch (JSONException e) {
            Logger.error("LightGameLog", "JSONException:" + e.getMessage());
        }
    }

    /**
     * Returns Integer.MAX_VALUE when the ext JSON or its extra object is missing, and optInt's 0
     * when extra has no fail_status. Neither value equals -4, so such events keep their
     * download_failed label.
     */
    private int getFailStatus(DownloadEventModel downloadEventModel) {
        JSONObject extJson = downloadEventModel.getExtJson();
        if (extJson == null) {
            return Integer.MAX_VALUE;
        }
        JSONObject extra = extJson.optJSONObject("extra");
        if (extra == null) {
            return Integer.MAX_VALUE;
        }
        return extra.optInt("fail_status");
    }

    /**
     * A new array is built on each call.
     */
    private String[] getResetDeviceModels() {
        return new String[]{
                "SM-C9000",
                "SM-A9100",
                "SM-G8850",
                "X20A"
        };
    }

    /**
     * Registers every downloader hook in one chained call that ends with initDownloader;
     * getDefault runs this while GlobalInfo reports no download event logger. The auto-install
     * interceptor here returns false, letting installs proceed until setAutoInstallIntercept
     * replaces it. The file provider authority is the package name plus ".TTSSFileProvider", e.g.
     * com.example.game gives com.example.game.TTSSFileProvider.
     */
    private void configureDownloader() {
        TTDownloader.inst(context).getDownloadConfigure()
                .setDownloadPermissionChecker(createPermissionChecker())
                .setEventLogger(new DownloadEventLogger() {
                    @Override
                    public void onEvent(@NonNull DownloadEventModel downloadEventModel) {
                        Logger.debug("LightGameLog", "onEvent:" + downloadEventModel.getLabel());
                        handleDownloadEvent(downloadEventModel);
                    }

                    @Override
                    public void onV3Event(@NonNull DownloadEventModel downloadEventModel) {
                        Logger.debug("LightGameLog", "onV3Event :" + downloadEventModel.getLabel());
                    }
                })
                .setDownloadUIFactory(new DownloadUIFactory() {
                    @Override
                    public void showToastWithDuration(@Nullable Context context, String text, @Nullable Drawable icon, int duration) {
                        // Duration and icon are ignored; only the text reaches ToastUtils.
                        ToastUtils.show(context, text);
                    }

                    @Override
                    public Dialog showAlertDialog(@NonNull DownloadAlertDialogInfo downloadAlertDialogInfo) {
                        return createAlertDialog(downloadAlertDialogInfo);
                    }

                    @Override
                    public Notification buildNotification(@NonNull NotificationCompat.Builder builder) {
                        Notification notification = builder.build();
                        // Ongoing, so download notifications cannot be swiped away.
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        return notification;
                    }
                })
                .setDownloadNetworkFactory(new DownloadNetworkFactory() {
                    @Override
                    public void execute(String method, String url, Map<String, Object> params, IHttpCallback callback) {
                        // The request runs synchronously on the calling thread. Only GET and POST
                        // are handled: any other method returns without calling back, and an
                        // exception from HttpUtils is logged without calling back either.
                        try {
                            switch (method) {
                                case "GET":
                                    HttpUtils.get(url, callback);
                                    break;
                                case "POST":
                                    HttpUtils.post(url, params, callback);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error("LightGameLog", "Exception:" + e.getMessage());
                        }
                    }
                })
                .setActionListener(new DownloadActionListener() {
                    @Override
                    public void onItemClick(@Nullable Context context, @NonNull DownloadModel downloadModel, @Nullable DownloadController downloadController, @Nullable DownloadEventConfig downloadEventConfig) {
                        Logger.debug("LightGameLog", "onItemClick");
                    }

                    @Override
                    public void onItemStart(@Nullable Context context, @NonNull DownloadModel downloadModel, @Nullable DownloadController downloadController) {
                        Logger.debug("LightGameLog", "onItemStart");
                    }

                    @Override
                    public void onOpenApp(@Nullable Context context, @NonNull DownloadModel downloadModel, @Nullable DownloadController downloadController, @Nullable DownloadEventConfig downloadEventConfig, String packageName) {
                        Logger.debug("LightGameLog", "onOpenApp");
                    }
                })
                .setDownloadMonitorListener(new BaseDownloadMonitorListener() {
                    @Override
                    public void onAppDownloadMonitorSend(DownloadInfo downloadInfo, BaseException baseException, int finalStatus) {
                        // Only delegates to the base implementation.
                        super.onAppDownloadMonitorSend(downloadInfo, baseException, finalStatus);
                    }
                })
                .setDownloadSettings(new DownloadSettings() {
                    @Override
                    public JSONObject get() {
                        // Rebuilt on every get call, so the settings are always the fixed values
                        // in buildDownloadSettings.
                        return buildDownloadSettings();
                    }
                })
                .setAppStatusChangeListener(new AppStatusChangeListener() {
                    /*是否运行于后台判断*/
                    @Override
                    public boolean isAppInBackground() {
                        // Always reports the app as in the foreground.
                        return false;
                    }
                })
                .setDownloadAutoInstallInterceptListener(new DownloadAutoInstallInterceptListener() {
                    @Override
                    public boolean installIntercept(boolean auto) {
                        return false;
                    }
                })
                .setFileProviderAuthority(context.getPackageName() + ".TTSSFileProvider")
                .setDownloadClearSpaceLisenter(new DownloadClearSpaceLisenter() {
                    @Override
                    public void clearStorageSpace() {
                        Logger.debug("LightGameLog", "clearStorageSpace 开始清理空间");
                    }
                })
                .initDownloader(new DownloaderBuilder(context)
                        .httpService(new DownloadHttpService()));
    }

    /**
     * Bridges the downloader's permission requests to PermissionRequester and PermissionUtils.
     * onRequestPermissionsResult does nothing, because results arrive through the requester's
     * callbacks instead.
     */
    private DownloadPermissionChecker createPermissionChecker() {
        return new DownloadPermissionChecker() {
            @Override
            public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            }

            @Override
            public void requestPermission(@NonNull Activity activity, @NonNull String[] permissions, final IPermissionCallback callback) {
                PermissionRequester requester = new PermissionRequester(activity);
                requester.request(permissions, new PermissionCallbacks.PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        // A null callback is tolerated; the result is then dropped.
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        if (callback != null) {
                            callback.onDenied(permission);
                        }
                    }
                });
            }

            @Override
            public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
                return PermissionUtils.hasPermission(context, permission);
            }
        };
    }

    /**
     * Returns null for null info. With a custom view it shows a bare dialog that cannot be
     * cancelled and has no buttons. Otherwise it shows a themed title and message dialog that
     * forwards button and cancel events to the info's listener, if one is set. Both paths show the
     * dialog before returning it.
     */
    private static Dialog createAlertDialog(DownloadAlertDialogInfo info) {
        if (info == null) {
            return null;
        }
        if (info.mView != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(info.mContext);
            AlertDialog dialog = builder.create();
            dialog.setView(info.mView);
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } else {
            // Lollipop and later use the TTDownload dialog style and older versions the Old
            // variant, both looked up by name through ResourceUtils.
            int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ResourceUtils.getInstance().getResourceId("style", "Theme.Dialog.TTDownload")
                    : ResourceUtils.getInstance().getResourceId("style", "Theme.Dialog.TTDownloadOld");
            AlertDialog.Builder builder = new AlertDialog.Builder(info.mContext, style)
                    .setTitle(info.mTitle)
                    .setMessage(info.mMessage)
                    .setPositiveButton(
                            info.mPositiveBtnText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (info.mDialogStatusChangedListener != null) {
                                        info.mDialogStatusChangedListener.onPositiveBtnClick(dialog);
                                    }
                                }
                            })
                    .setNegativeButton(info.mNegativeBtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (info.mDialogStatusChangedListener != null) {
                                info.mDialogStatusChangedListener.onNegativeBtnClick(dialog);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (info.mDialogStatusChangedListener != null) {
                                info.mDialogStatusChangedListener.onCancel(dialog);
                            }
                        }
                    });
            if (info.mIcon != null) {
                builder.setIcon(info.mIcon);
            }

            AlertDialog dialog = builder.show();
            // Set on the shown dialog, since AlertDialog.Builder has no setter for touch-outside
            // cancelling.
            dialog.setCanceledOnTouchOutside(info.mCancelableOnTouchOutside);
            return dialog;
        }
    }

    private JSONObject buildDownloadSettings() {
        // Holds only the fixed values below. On a JSONException it logs and returns whatever was
        // put so far.
        JSONObject settings = new JSONObject();
        try {
            // The notification config is stored as a JSON string value, not as a nested object.
            settings.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000,\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");
            /*hook开关*/
            settings.put("hook", 1);

            /*劫持相关区域*/
            settings.put("check_hijack", 1);
            settings.put("need_backup", 1);

            /*静默安装开关*/
            settings.put("is_enable_start_install_again", 0);
            /*每次静默安装间隔时间*/
            settings.put("next_install_min_interval", 10000);
        } catch (JSONException e) {
            Logger.error("LightGameLog", "JSONException:" + e.getMessage());
        }
        return settings;
    }
}
