/*
 * Runs a single screen-recording session on top of ScreenRecordEngine. handleOperate checks the
 * engine state and turns START, PAUSE, RESUME and STOP into messages for a private worker thread,
 * and that thread drives the engine. START first runs the createResult checks, then posts a
 * delayed request that opens the projection permission screen; onProjectionGranted carries the
 * granted MediaProjection back to the worker to begin recording. Lifecycle callbacks pause the
 * recording in the background, resume only that pause, and stop it when the given activity is
 * destroyed. Results go to the caller on the main thread through one shared result object, and
 * both callbacks end in release, which tears the session down.
 */
package com.ss.union.sdk.videoshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.util.RecordUtils;

import java.util.HashMap;

/**
 * Implements MessageCallback so that messages sent to mainHandler reach handleMessage on the main
 * thread.
 */
public class ScreenRecorder implements MessageHandler.MessageCallback {
    /** 默认模式 */
    public static final RecordMode DEFAULT_MODE = RecordMode.LIGHT;
    /**
     * Used only in initLogger, through DEFAULT_MODE, to choose the tag for the event reporter.
     */
    public enum RecordMode {
        LIGHT,
        UNION
    }

    /**
     * Codes 101 to 106 are handled by the worker handler; 1001 is handled on the main thread by
     * handleMessage.
     */
    private static final int MSG_SCREEN_RECORD_REQUEST = 101;
    private static final int MSG_SCREEN_RECORD_START = 102;
    private static final int MSG_SCREEN_RECORD_PAUSE = 103;
    private static final int MSG_SCREEN_RECORD_RESUME = 104;
    private static final int MSG_SCREEN_RECORD_STORAGE = 106;
    private static final int MSG_SCREEN_RECORD_NOTIFY = 1001;

    /**
     * The key and values passed to EventReporter for each step of the recording, including errors.
     */
    private static final String DEF_FUN_KEY_SCREEN_RECORD = "screen_record";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_START = "screen_record_start";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_PAUSE = "screen_record_pause";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_RESUME = "screen_record_resume";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_END = "screen_record_end";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_SAVE = "screen_record_save";
    private static final String DEF_FUN_VALUE_SCREEN_RECORD_ERROR = "screen_record_error";

    private Activity activity;
    /**
     * This handler runs on the worker thread created in init. Engine start, pause and resume calls
     * go through it. recorder.stop() in finishRecord runs on whichever thread calls finishRecord.
     */
    private Handler handler;
    /** 主线程Handler */
    private MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper(), this);
    /**
     * Its state (END, RECORDING, PUASED) decides which operations, lifecycle reactions and
     * requests go ahead.
     */
    private ScreenRecordEngine recorder;

    private LGScreenRecordCallback callback;
    /** 是否在回调时显示提示 */
    private boolean showToast;

    /**
     * initLogger replaces this instance before it is used.
     */
    private EventReporter logger = new EventReporter("Light_GAME");

    /** 本次录屏结果信息 */
    private LGScreenRecordResult result;
    /**
     * 是否由应用切到后台引起的暂停，
     * 只有这种暂停在回到前台时才会自动恢复录屏。
     */
    private boolean pausedByActivity;
    /**
     * Kept so that release unregisters the same instance that init registered.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * The constructor runs all setup at once: it registers the lifecycle callbacks, starts the
     * worker thread and creates the engine.
     */
    ScreenRecorder(Activity activity, LGScreenRecordCallback callback, boolean showToast) {
        this.activity = activity;
        this.callback = callback;
        this.showToast = showToast;
        init();
    }

    /**
     * Lifecycle callbacks are registered before initRecorder assigns recorder, so each callback
     * checks recorder for null before reading its state.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        initLogger();
        // 注册生命周期回调
        Application application = (Application) activity.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Back in the foreground, recording resumes with no delay, but only if the current
                // pause came from going to the background. A pause the caller asked for stays in
                // place.
                if (DeviceUtils.isForeground(activity)) {
                    if (recorder == null) {
                        return;
                    }
                    if (recorder.getState() == ScreenRecordEngine.RecordState.PUASED && pausedByActivity) {
                        log("onActivityStarted record resume");
                        resumeRecord(0);
                    }
                }
            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
                // Going to the background pauses only an active recording, with the background
                // reason, and that reason sets pausedByActivity.
                if (!DeviceUtils.isForeground(activity)) {
                    if (recorder == null) {
                        return;
                    }
                    if (recorder.getState() == ScreenRecordEngine.RecordState.RECORDING){
                        log("onActivityStopped record pause");
                        pauseRecordWithReason(LGScreenRecordResult.ERRNO_GO_TO_BACKGROUND);
                    }
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                // A recording or paused session stops only when the destroyed activity is the one
                // given to the constructor, so other activities finishing leave it running.
                if (!DeviceUtils.isForeground(activity)) {
                    if (recorder == null) {
                        return;
                    }
                    if (recorder.getState() == ScreenRecordEngine.RecordState.RECORDING
                        || recorder.getState() == ScreenRecordEngine.RecordState.PUASED) {
                        if (ScreenRecorder.this.activity == activity) { // 需要判断是否为当前传入的Activity中销毁
                            log("onActivityStarted record stop");
                            stopRecord();
                        }
                    }
                }
            }
        });
        // The looper of this thread is quit in release, so this object cannot be used for a new
        // recording after release.
        HandlerThread handlerThread = new HandlerThread("tt_game_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                log("handleMessage" + msg.what);
                switch (msg.what) {
                    case MSG_SCREEN_RECORD_REQUEST:
                        // The state is checked again when the message is handled, because the
                        // request runs 200 ms after startRecord queued it.
                        if (recorder.getState() != ScreenRecordEngine.RecordState.END) {
                            return;
                        }
                        // 请求录屏权限
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The permission activity is started from the main thread, not
                                // from this worker thread.
                                MobileActivity.startScreenRecord(activity, 16);
                            }
                        });
                        break;
                    case MSG_SCREEN_RECORD_START:
                        // 开始录屏
                        MediaProjection mediaProjection = (MediaProjection) msg.obj;
                        recorder.setMediaProjection(mediaProjection);
                        recorder.start();
                        // 延迟检查剩余空间
                        checkStorageLater();
                        break;
                    case MSG_SCREEN_RECORD_PAUSE:
                        recorder.pause();
                        break;
                    case MSG_SCREEN_RECORD_RESUME:
                        recorder.resume();
                        break;
                    case MSG_SCREEN_RECORD_STORAGE:
                        checkStorage();
                        break;
                    default:
                        break;
                }
            }
        };
        initRecorder();
    }

    /**
     * DEFAULT_MODE is the constant LIGHT, so the "Light_GAME" tag is chosen.
     */
    private void initLogger() {
        if (DEFAULT_MODE == RecordMode.LIGHT) {
            logger = new EventReporter("Light_GAME");
        } else {
            logger = new EventReporter("SDK_GAME");
        }
    }

    /**
     * A fresh result is created here, and startRecord later replaces it. The engine's onFailure
     * reports errno -202 without stopping, while onError stops the recording through finishRecord
     * with the engine's error code.
     */
    private void initRecorder() {
        result = new LGScreenRecordResult();
        recorder = new ScreenRecordEngine(activity, new ScreenRecordEngine.RecordCallback() {
            @Override
            public void onFailure() {
                log("onFail");
                result.setErrno(-202);
                notifyFailure(result);
            }

            @Override
            public void onError(int error) {
                result.setErrno(error);
                finishRecord(result);
            }
        });
    }

    /**
     * 处理录屏控制消息
     * @param operate 所执行的录屏控制操作
     * @param minRecordTimeMillis 恢复录屏前的延迟（毫秒），仅在恢复录屏时生效。
     */
    void handleOperate(LGScreenRecordOperate operate, int minRecordTimeMillis) {
        // Each operation is accepted from exactly one condition: START from END, PAUSE from
        // RECORDING, RESUME from PUASED, STOP from any state other than END. Any other call is
        // dropped silently, with no callback.
        switch (operate) {
            case START:
                if (recorder.getState() != ScreenRecordEngine.RecordState.END) {
                    return;
                }
                startRecord();
                break;
            case PAUSE:
                if (recorder.getState() != ScreenRecordEngine.RecordState.RECORDING) {
                    return;
                }
                pauseRecord();
                break;
            case RESUME:
                if (recorder.getState() != ScreenRecordEngine.RecordState.PUASED) {
                    return;
                }
                resumeRecord(minRecordTimeMillis);
                break;
            case STOP:
                if (recorder.getState() == ScreenRecordEngine.RecordState.END) {
                    return;
                }
                stopRecord();
                break;
        }
    }

    /**
     * 开始录屏
     */
    private void startRecord() {
        // The start event is reported before the checks, so starts that are refused are counted
        // too.
        logger.reportEventType(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_START);
        // 请求录屏权限前判断
        result = createResult(activity);
        if (result.getErrNo() != 0) {
            notifyFailure(result);
            return;
        }
        // The request is queued with a delay of 200 ms and is handled on the worker thread.
        handler.sendEmptyMessageDelayed(MSG_SCREEN_RECORD_REQUEST, 200);
    }

    /**
     * 待MediaProjection授权完成时调用
     */
    void onProjectionGranted(MediaProjection mediaProjection) {
        // If storage is at or below 10, in the units getAvailableStorageSize returns, recording
        // fails before it starts and the projection is not handed to the engine.
        if (DeviceUtils.getAvailableStorageSize() <= 10) {
            result.setErrno(LGScreenRecordResult.ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU);
            notifyFailure(result);
            return;
        }
        Message msg = handler.obtainMessage(MSG_SCREEN_RECORD_START);
        msg.obj = mediaProjection;
        handler.sendMessage(msg);
    }

    private void pauseRecord() {
        pauseRecordWithReason(0);
    }

    private void pauseRecordWithReason(int reason){
        // Any reason other than going to the background clears the flag. For example, the app goes
        // to the background (flag set), then the caller pauses again while the engine is still
        // RECORDING (flag cleared), and then the app returns: no automatic resume happens.
        this.pausedByActivity = reason == LGScreenRecordResult.ERRNO_GO_TO_BACKGROUND;
        // 发送暂停录屏消息
        handler.sendEmptyMessage(MSG_SCREEN_RECORD_PAUSE);
        this.logger.reportEventCode(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_PAUSE,reason);
    }

    private void resumeRecord(int minRecordTimeMillis) {
        // The resume runs after minRecordTimeMillis. The lifecycle path passes 0, so it resumes as
        // soon as the worker thread handles the message.
        Message msg = handler.obtainMessage(MSG_SCREEN_RECORD_RESUME);
        handler.sendMessageDelayed(msg, minRecordTimeMillis);
        this.logger.reportEventType(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_RESUME);
    }

    private void stopRecord() {
        // Resetting errno to 0 means a manual stop reaches the caller as a success, unless the
        // video turns out too short or the engine has recorded nothing.
        result.setErrno(0);
        finishRecord(result);
    }

    /**
     * The engine is stopped before the output file is measured, and the measured duration decides
     * success or failure.
     */
    private void finishRecord(LGScreenRecordResult result) {
        // 停止录屏
        recorder.stop();
        // If the file is under 3 seconds long, it is deleted and the errno is changed to the
        // too-short code.
        if (isTooShort(recorder.getOutputFilePath())) {
            FileUtils.delete(recorder.getOutputFilePath());
            result.setErrno(LGScreenRecordResult.ERRNO_RECORD_VIDEO_TOO_SHORT);
            logger.reportEventCode(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_END, result.getErrNo());
            notifyFailure(result);
        } else {
            RecordUtils.RecordInfo info = RecordUtils.getVideoInfo(recorder.getOutputFilePath());
            HashMap<String, Object> extraMap = new HashMap<String, Object>();
            // The duration is in milliseconds and is reduced to whole seconds by integer division,
            // so 12500 becomes 12.
            extraMap.put("record_time", info.duration / 1000);
            logger.reportEventDetails(activity,
                    DEF_FUN_KEY_SCREEN_RECORD,
                    DEF_FUN_VALUE_SCREEN_RECORD_END,
                    result.getErrNo(), 0, extraMap);
            notifySuccess(result);
        }
    }

    /**
     * Polling starts only if free space is below 500 when recording begins. With more space than
     * that, no check runs during the recording.
     */
    private void checkStorageLater() {
        if (DeviceUtils.getAvailableStorageSize() < 500){
            handler.sendEmptyMessageDelayed(MSG_SCREEN_RECORD_STORAGE, 2000);
        }
    }

    /**
     * The check repeats every 2000 ms until free space is at or below 10, which ends the recording
     * with the storage error. Otherwise only release, by clearing the queue, stops the loop.
     */
    private void checkStorage() {
        long size = DeviceUtils.getAvailableStorageSize();
        log("checkExternalStorage() size:" + size);
        if (size <= 10) {
            result.setErrno(LGScreenRecordResult.ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU);
            finishRecord(result);
            return;
        }
        // 延时再次检查
        handler.sendEmptyMessageDelayed(MSG_SCREEN_RECORD_STORAGE, 2000);
    }

    // ================================================ 各种判断 ================================================

    // ---------- 静态判断 ----------
    static boolean isRecordPath(String path) {
        // A path counts as the recording path only if it equals the engine's current record file
        // path exactly.
        return ScreenRecordEngine.getRecordFilePath().equals(path);
    }
    /**
     * For example, a duration of 2999 ms is too short, and 3000 ms passes.
     */
    private boolean isTooShort(String path) {
        // 录制时长不足3秒视为过短
        return RecordUtils.getVideoInfo(path).duration < 3000;
    }

    /**
     * Exposes the main-thread handler so other code can send MSG_SCREEN_RECORD_NOTIFY with a
     * result in msg.obj.
     */
    public MessageHandler getMainHandler() {
        return mainHandler;
    }

    // 主线程消息回调：通知录屏失败
    @Override
    public void handleMessage(Message msg) {
        // Only the notify code is handled, and msg.obj is cast to LGScreenRecordResult.
        if (msg.what == MSG_SCREEN_RECORD_NOTIFY) {
            notifyFailure((LGScreenRecordResult) msg.obj);
        }
    }

    /**
     * 创建录屏结果
     */
    static LGScreenRecordResult createResult(Context context) {
        // The Android version is checked first, then the config switch. An errno of 0 means
        // recording may go ahead, while a switched-off config supplies both the code and the
        // message.
        LGScreenRecordResult result = new LGScreenRecordResult();
        // 判断系统版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result.setErrno(LGScreenRecordResult.ERRNO_BUILD_VERSION_LESS_THAN_21);
            return result;
        }
        //判断录屏开关
        if (!ScreenRecordConfig.getInstance().isRecordSwitchOn()) {
            result.setErrno(ScreenRecordConfig.getInstance().getRecordCode());
            result.setErrMsg(ScreenRecordConfig.getInstance().getRecordMsg());
            return result;
        }

        result.setErrno(0);
        return result;
    }


    // ================================================ 回调 数据上报 ================================================

    private void reportError(int errNo) {
        this.logger.reportEventCode(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_ERROR, errNo);
    }

    /**
     * hasRecorded is read on the calling thread before posting. If it is false, the success turns
     * into a failure with errno -2007.
     */
    private void notifySuccess(final LGScreenRecordResult result) {
        final boolean hasRecording = recorder.hasRecorded();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasRecording) {
                    // The output path is attached to the result only on this success path.
                    result.recordFilePath = recorder.getOutputFilePath();
                    callback.onSuc(result);
                    log("onSuc(),errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg() + ",recordFilePath:" + result.recordFilePath);
                    logger.reportEventType(activity, DEF_FUN_KEY_SCREEN_RECORD, DEF_FUN_VALUE_SCREEN_RECORD_SAVE);
                    if (showToast) {
                        ToastUtils.show(activity, result.getErrMsg());
                    }
                    // Success ends the session just as failure does, so a new recording needs a
                    // new ScreenRecorder.
                    release();
                } else {
                    result.setErrno(-2007);
                    notifyFailure(result);
                }
            }
        });

    }

    private void notifyFailure(final LGScreenRecordResult result) {
        // The log is written on the calling thread. The callback, toast, error report and release
        // all run later on the main thread.
        log("onFail(),errNo:" + result.getErrNo() + ",errMsg:" + result.getErrMsg());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(result);
                if (showToast) {
                    ToastUtils.show(activity, result.getErrMsg());
                }
                reportError(result.getErrNo());
                release();
            }
        });
    }

    /**
     * 释放引用并清空消息队列
     */
    public void release() {
        log("release");
        // 注销生命周期回调
        if (activity != null) {
            ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        activity = null;
        callback = null;
        // 移除主线程和工作线程的消息
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // 结束工作线程
        handler.getLooper().quit();
        VideoShareManager.getInstance().resetScreenRecord();
    }

    // ================================================ 其他 ================================================

    private void log(String msg) {
        // Every log line from this class shares this tag and prefix.
        Logger.log("LightGameLog", "fun_screen_record \u5c4f\u5e55\u5f55\u5236", msg);
    }

}
