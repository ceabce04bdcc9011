/*
 * Static entry points of the game SDK. init hands the context and config to GameSdkContext; the
 * other methods validate arguments, then delegate to TTAdSdk, AdManagerHolder, VideoShareManager
 * or FloatViewManager. Validation runs before delegation, so a rejected call does nothing, and
 * failures surface as unchecked exceptions, not callbacks. getSDKVersion and both AI share methods
 * read GameSdkContext.getInstance(), so they depend on init having run.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.floatUtil.FloatViewManager;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.impl.AdManagerHolder;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.LGAIScreenRecordCallback;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIScreenRecordShareDTO;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

public class LGSDK {
    /**
     * A null context or config throws NullPointerException with a message before GameSdkContext is
     * touched.
     */
    public static void init(Context context, LGConfig config) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (config == null) {
            throw new NullPointerException("config is null");
        }
        GameSdkContext.init(context, config);
    }

    /**
     * Joins the game SDK version and the ad SDK version with " - ", game version first; throws
     * before init.
     */
    public static String getSDKVersion() {
        if (GameSdkContext.getInstance() == null) {
            throw new IllegalStateException("ensure init method is invoked");
        }
        return GameSdkContext.getInstance().getSdkVersion() + " - " + TTAdSdk.getAdManager().getSDKVersion();
    }

    public static void requestPermissionIfNecessary(Context context) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }

    public static LGAdManager getAdManager() {
        return AdManagerHolder.getInstance();
    }

    /**
     * Checks run in order shareDTO, callback, activity, and the first failure throws; unlike the
     * AI share methods there is no app id check.
     */
    public static void douYinShare(LGDouYinShareCallback callback, LGDouYinShareDTO shareDTO) {
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }
        if (callback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        VideoShareManager.getInstance().shareToDouYin(callback, shareDTO);
    }

    /**
     * Five checks in order; an inputVideoPath that is null or "" is rejected, and the configured
     * app id must be non-empty.
     */
    public static void aiEditorVideoShare(LGAIVideoEditorShareDTO shareDTO, LGAIVideoEditorShareCallback callback) {
        if (shareDTO == null) {
            throw new IllegalStateException("aiVideoEditorShareDTO can't be null, please init it");
        }
        if (callback == null) {
            throw new IllegalStateException("aiVideoEditorShareCallback can't be null, please init it");
        }
        if (TextUtils.isEmpty(shareDTO.inputVideoPath)) {
            throw new IllegalStateException("shareDTO.inputVideoPath can't be empty");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (TextUtils.isEmpty(GameSdkContext.getInstance().getAppId())) {
            throw new IllegalStateException("LGConfig.appID is incorrect, please use {LGConfig.Builder()} to init it");
        }
        VideoShareManager.getInstance().editVideo(shareDTO, callback);
    }

    /**
     * The same checks as aiEditorVideoShare, minus the input video path.
     */
    public static void aiScreenReocrdShare(LGAIScreenRecordShareDTO shareDTO, LGAIScreenRecordCallback callback) {
        if (shareDTO == null) {
            throw new IllegalStateException("aiScreenRecordShareDTO can't be null, please init it");
        }
        if (callback == null) {
            throw new IllegalStateException("aiScreenRecordCallback can't be null, please init it");
        }
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }
        if (TextUtils.isEmpty(GameSdkContext.getInstance().getAppId())) {
            throw new IllegalStateException("LGConfig.appID is incorrect, please use {LGConfig.Builder()} to init it");
        }
        VideoShareManager.getInstance().shareAiScreenRecord(shareDTO, callback);
    }

    public static LGScreenRecordResult checkSupScreenReocrd(Context context) {
        return VideoShareManager.getScreenRecordResult(context);
    }

    /**
     * Always passes a fixed true as the third argument to startScreenRecord.
     */
    public static void screenRecordOperate(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback screenRecordCallback) {
        VideoShareManager.getInstance().startScreenRecord(activity, operate, true, screenRecordCallback);
    }

    /**
     * FloatViewManager.create always runs on the main thread: from another thread it is posted
     * with runOnUiThread, so this method can return before the float view exists.
     */
    public static void create(Activity activity, final int edge, final int centerY) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't pass null object");
        }
        if (isMainThread()) {
            FloatViewManager.create(activity, edge, centerY);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    FloatViewManager.create(activity, edge, centerY);
                }
            });
        }
        // Logs the calling thread's name, which is not the thread that creates the view when the
        // work was posted.
        Log.e("TEST", "create: " + Thread.currentThread().getName());
    }

    public static void destroy() {
        FloatViewManager.destroy();
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
