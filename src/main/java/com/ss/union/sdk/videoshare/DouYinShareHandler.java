/*
 * Carries one share request through the TiktokOpenApi share SDK. share checks the target app, the
 * path list, storage permission for screen-record files and file existence, then sends a
 * Share.Request. Each failed check is shown as a toast, reported with an error code and passed to
 * the callback's onFail. Success does not come back from the call. It arrives as a broadcast that
 * shareReceiver turns into onSuc, a stats event and releaseDouYinShare. The constructor registers
 * that receiver and an activity lifecycle callback, which are removed when the sharing activity is
 * destroyed or release is called.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.DYImageObject;
import com.bytedance.sdk.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.PermissionUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.videoshare.album.AlbumStorage;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.io.File;
import java.util.ArrayList;

public class DouYinShareHandler {

    protected EventReporter statsReporter = new EventReporter("Light_GAME");
    private LGDouYinShareDTO shareDTO;
    private LGDouYinShareCallback shareCallback;
    private Context context;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Any broadcast matching the filter from registerShareReceiver counts as success; the Intent's
     * contents are not read.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareSucceeded();
        }
    };

    /**
     * Registers the receiver and lifecycle callback right away, so each instance keeps both until
     * its activity is destroyed or release runs.
     */
    DouYinShareHandler(Context context) {
        this.context = context;
        registerActivityCallbacks();
    }

    /**
     * Hands the callback a result with errno 0 and stayInDouYin true. It picks the stats label
     * from shareDTO's type, using the video label when no DTO is set, and then asks the manager to
     * release this handler.
     */
    private void onShareSucceeded() {
        if (shareCallback != null) {
            LGDouYinShareResult result = new LGDouYinShareResult();
            result.stayInDouYin = true;
            result.setErrno(0);
            shareCallback.onSuc(result);
        }
        String typeStr = null;
        if (shareDTO != null) {
            if (shareDTO.type == LGDouYinShareDTO.Type.VIDEO) {
                typeStr = "douyin_share_type_video_success";
            } else {
                typeStr = "douyin_share_type_image_success";
            }
        } else {
            typeStr = "douyin_share_type_video_success";
        }
        //douyin_share_type_video_success: 分享视频成功
        //douyin_share_type_image_success: 分享图片成功
        statsReporter.reportEventType(context, "share_douyin", typeStr);
        VideoShareManager.getInstance().releaseDouYinShare();
    }

    /**
     * Registered on the application context, so it sees every activity; the destroyed callback
     * only acts on the activity held by the current shareDTO.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerActivityCallbacks() {
        registerShareReceiver();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // Unregisters both the lifecycle callback and the receiver but, unlike release, leaves
            // shareDTO and shareCallback set.
            @Override
            public void onActivityDestroyed(Activity activity) {
                // 触发时机：使用该sdk功能的activity销毁时
                if (shareDTO != null && shareDTO.activity == activity) {
                    // unregister callback
                    ((Application) context.getApplicationContext())
                            .unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    // unregister receiver
                    unregisterShareReceiver();
                }
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);

    }

    /**
     * Registration errors are logged and swallowed, so a failed registration just means no success
     * callback will arrive.
     */
    private void registerShareReceiver() {
        try {
            context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
        } catch (Exception e) {
            Logger.logModule("LightGameLog", "fun_dy_share 抖音分享", "registerShareSucReceiver() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Unregistering a receiver that is not registered throws; catching it here lets release run
     * after onActivityDestroyed has already unregistered.
     */
    private void unregisterShareReceiver() {
        try {
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            Logger.logModule("LightGameLog", "fun_dy_share 抖音分享", "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    /**
     * 调用抖音sdk进行分享。
     */
    void share(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        Logger.logModule("LightGameLog", "fun_dy_share 抖音分享", "douYinShare()");
        // Stored before any check so that reportFailure and a later success broadcast both reach
        // this callback and DTO.
        shareCallback = callback;
        shareDTO = dto;
        LGDouYinShareResult result = new LGDouYinShareResult();
        TiktokOpenApi api = TikTokOpenApiFactory.create(dto.activity);
        // Checks run in order and stop at the first failure: -1001 not installed, -1002 share
        // unsupported, -1003 empty path list, -1005 missing storage permission for record files,
        // -1004 no existing file.
        boolean isAppInstalled = api.isAppInstalled(1);
        if (!isAppInstalled) {
            result.setErrno(-1001);
            reportFailure(dto.activity, result, "douyin_app_un_installed");
            return;
        }
        boolean isAppSupportShare = api.isAppSupportShare(1);
        if (!isAppSupportShare) {
            result.setErrno(-1002);
            reportFailure(dto.activity, result, "douyin_app_un_sup");
            return;
        }
        if (dto.pathList.isEmpty()) {
            result.setErrno(-1003);
            reportFailure(dto.activity, result, "douyin_error_other");
            return;
        }
        // check 是否来自于录屏，若是，一些边界情况判断
        if (containsRecordFile(dto.pathList)) {
            if (!hasStoragePermission(dto)) {
                result.setErrno(-1005);
                reportFailure(dto.activity, result, "douyin_error_other");
                return;
            }
            dto.pathList = preparePaths(dto);
        }
        // 检查path是否可用，防止path对应的文件已被删除
        if (!hasValidPath(dto)) {
            result.setErrno(-1004);
            reportFailure(dto.activity, result, "douyin_error_other");
            return;
        }
        Share.Request shareRequest = new Share.Request();
        DYMediaContent mediaContent = new DYMediaContent();
        if (dto.type == LGDouYinShareDTO.Type.VIDEO) {
            DYVideoObject videoObject = new DYVideoObject();
            videoObject.mVideoPaths = dto.pathList;
            mediaContent.mMediaObject = videoObject;
        } else {
            DYImageObject imageObject = new DYImageObject();
            imageObject.mImagePaths = dto.pathList;
            mediaContent.mMediaObject = imageObject;
        }
        shareRequest.mHashTag = ScreenRecordConfig.getInstance().getVideoConfig().sharingTopic;
        shareRequest.mMediaContent = mediaContent;
        shareRequest.mState = dto.type.getName();
        shareRequest.callerLocalEntry = "com.ss.union.sdk.videoshare.activity.BdEntryActivity";
        // Uses the same target value of 1 that was passed to the install and support checks above.
        shareRequest.mTargetApp = 1;
        // shareDTO is the same object as dto here, since it was assigned at the top of the method.
        if (shareDTO.dyMicroAppInfo != null) {
            shareRequest.mMicroAppInfo = shareDTO.dyMicroAppInfo;
        }
        api.share(shareRequest);
        // Records that the request was sent, not that it succeeded; success is reported from
        // onShareSucceeded.
        statsReporter.reportEventType(dto.activity.getApplicationContext(), "share_douyin",
                dto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video" : "douyin_share_type_image");

    }

    /**
     * Returns true at the first screen-record path; a null or empty list gives false.
     */
    private boolean containsRecordFile(ArrayList<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                if (ScreenRecorder.isRecordPath(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For videos, each record file is renamed to a fresh timestamped album path. Other paths pass
     * through unchanged, and image shares get the list back as is. Example: [record R, other P]
     * with a successful rename becomes [album path, P], and onSaveAlbum receives that new list.
     */
    private ArrayList<String> preparePaths(LGDouYinShareDTO dto) {
        if (dto.type != LGDouYinShareDTO.Type.VIDEO) {
            return dto.pathList;
        }
        boolean saveAlbum = false;
        ArrayList<String> checked = new ArrayList<>();
        for (String path : dto.pathList) {
            boolean isRecordFilePath = ScreenRecorder.isRecordPath(path);
            if (isRecordFilePath) {
                String newPath = AlbumStorage.getTimestampedFilePath();
                File file = new File(path);
                if (file.renameTo(new File(newPath))) {
                    checked.add(newPath);
                } else {
                    checked.add(path);
                }
                // Set even when the rename fails, so onSaveAlbum may receive the original record
                // path.
                saveAlbum = true;
            } else {
                checked.add(path);
            }
            Logger.logModule("LightGameLog", "fun_dy_share 抖音分享", "recordVideoCheck() path:" + path +
                    ",isRecordFilePath:" + isRecordFilePath + ",saveAlbum:" + saveAlbum);
        }
        if (saveAlbum && shareCallback != null) {
            shareCallback.onSaveAlbum(checked);
        }
        return checked;
    }

    /**
     * Both read and write permission are required; either one missing makes share fail with -1005.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(LGDouYinShareDTO dto) {
        return PermissionUtils.hasPermission(dto.activity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PermissionUtils.hasPermission(dto.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true at the first path that exists; an empty list gives false, though share has
     * already rejected that case with -1003.
     */
    private boolean hasValidPath(LGDouYinShareDTO dto) {
        for (String path : dto.pathList) {
            if (FileUtils.exists(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the result's error message, reports errorType together with the errno, and then calls
     * onFail. The callback given to share is called here without a null check, so it must be
     * non-null.
     */
    private void reportFailure(Activity activity, LGDouYinShareResult result, String errorType) {
        ToastUtils.show(activity, result.getErrMsg());
        statsReporter.reportEventCode(context,
                "share_douyin_error_code",
                errorType, result.getErrNo());
        shareCallback.onFail(result);
    }

    LGDouYinShareDTO getShareDTO() {
        return shareDTO;
    }

    LGDouYinShareCallback getShareCallback() {
        return shareCallback;
    }

    /**
     * Unregisters both hooks and clears the stored state, so getShareDTO and getShareCallback
     * return null afterwards. Running after onActivityDestroyed is tolerated by the catch in
     * unregisterShareReceiver.
     */
    public void release() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterShareReceiver();
        shareCallback = null;
        shareDTO = null;
    }
}
