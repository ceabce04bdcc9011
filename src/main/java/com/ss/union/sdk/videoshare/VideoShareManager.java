/*
 * Entry point that connects screen recording, video editing and sharing through one shared
 * instance. The recorder, the editor and the share handler are each created on first use and then
 * reused. A main-looper MessageHandler is given to the editor so that its callbacks arrive on the
 * main thread. shareAiScreenRecord chains the steps: it records, passes the recorded file to
 * editVideo, and deletes intermediate files as the results come back.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.sdk.videoshare.callback.LGAIScreenRecordCallback;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIScreenRecordShareDTO;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.recorder.ScreenRecordEngine;
import com.ss.union.sdk.videoshare.result.LGAIScreenRecordResult;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * 1. 屏幕录制
 * 2. 屏幕录制+智能视频编辑
 * 3. 屏幕录制+智能视频编辑+抖音分享
 * 4. 智能视频编辑+抖音分享
 * 5. 抖音分享
 */
public class VideoShareManager implements MessageHandler.MessageCallback {
    public static final String TAG = "VideoShareManager";

    public static VideoShareManager getInstance() {
        // Double-checked lazy creation under the class lock.
        if (instance == null) {
            synchronized (VideoShareManager.class) {
                if (instance == null) {
                    instance = new VideoShareManager();
                }
            }
        }
        return instance;
    }

    private static VideoShareManager instance;
    private ScreenRecorder screenRecorder;
    /**
     * Built on the main looper and handed to AiVideoEditor, so editing callbacks run on the main
     * thread.
     */
    private MessageHandler handler = new MessageHandler(Looper.getMainLooper(), this);
    private AiVideoEditor aiEditor;
    private DouYinShareHandler douYinShare;


    public VideoShareManager() {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * 获取录屏消息处理类
     */
    public MessageHandler getScreenRecordHandler() {
        // Null until startScreenRecord creates a recorder, and again after resetScreenRecord.
        return screenRecorder != null ? screenRecorder.getMainHandler() : null;
    }

    /**
     * 录屏结果
     */
    public static LGScreenRecordResult getScreenRecordResult(Context context) {
        return ScreenRecorder.createResult(context);
    }

    /**
     * 开始录屏操作
     */
    public synchronized void startScreenRecord(Activity activity, LGScreenRecordOperate operate,
                                               boolean shareDouYin, LGScreenRecordCallback callback) {
        // Null arguments throw IllegalStateException instead of being ignored.
        if (activity == null || callback == null || operate == null) {
            throw new IllegalStateException("param activity or screenRecordCallback or operate can't be null, please init it");
        }
        // The recorder is built only on first use, so the activity, callback and shareDouYin given
        // then remain in effect until resetScreenRecord clears it; each call passes operate and 0
        // to the current recorder.
        if (screenRecorder == null) {
            screenRecorder = new ScreenRecorder(activity, callback, shareDouYin);
        }
        screenRecorder.handleOperate(operate, 0);
    }

    /**
     * 传入录屏授权后得到的MediaProjection
     *
     * @param projection 录屏管理
     */
    public void setMediaProjection(MediaProjection projection) {
        // Needs a prior startScreenRecord, because it calls the recorder directly.
        screenRecorder.onProjectionGranted(projection);
    }

    void resetScreenRecord() {
        // Dropping the reference makes the next startScreenRecord build a new recorder with that
        // call's arguments.
        screenRecorder = null;
    }

    /**
     * 抖音分享
     */
    public synchronized void shareToDouYin(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        if (douYinShare == null) {
            // The share handler keeps the activity from the first DTO until releaseDouYinShare.
            douYinShare = new DouYinShareHandler(dto.activity);
        }
        douYinShare.share(callback, dto);
    }

    public LGDouYinShareCallback getDouYinShareCallback() {
        // Returns null when no share handler exists; getDouYinShareDto below follows the same
        // rule.
        if (douYinShare == null) {
            return null;
        }
        return douYinShare.getShareCallback();
    }

    public LGDouYinShareDTO getDouYinShareDto() {
        if (douYinShare == null) {
            return null;
        }
        return douYinShare.getShareDTO();
    }

    /**
     * 释放抖音分享Handler
     */
    public void releaseDouYinShare() {
        if (douYinShare != null) {
            // Released before the reference is dropped, so the next share starts from a new
            // handler.
            douYinShare.release();
            douYinShare = null;
        }
    }

    /**
     * 屏幕录制+智能视频编辑
     * 屏幕录制+智能视频编辑+抖音分享
     */
    public synchronized void shareAiScreenRecord(final LGAIScreenRecordShareDTO dto, final LGAIScreenRecordCallback callback) {
        final LGAIScreenRecordResult aiResult = new LGAIScreenRecordResult();
        // Recording runs with shareDouYin false; any sharing happens in the editing step instead.
        getInstance().startScreenRecord(dto.activity, dto.operate, false, new LGScreenRecordCallback() {
            @Override
            public void onFail(LGScreenRecordResult result) {
                Logger.log(TAG, "screenRecordOperate: onFail()" +
                        "errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg());
                aiResult.setErrno(result.getErrNo());
                aiResult.setErrMsg(result.getErrMsg());
                ToastUtils.show(dto.activity, result.getErrMsg());
                callback.onFail(aiResult);
            }

            @Override
            public void onSuc(final LGScreenRecordResult result) {
                Logger.log(TAG, "screenRecordOperate:onSuc()" +
                        "errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg() + ",filePath:" + result.recordFilePath);
                // A finishing activity cancels the rest: the recording is deleted and -1004 with
                // the user-cancel message is reported.
                if (dto.activity.isFinishing()) {
                    //录屏结束回调时 Activity已结束，取消视频剪辑和分享抖音
                    aiResult.setErrno(-1004);
                    aiResult.setErrMsg(LGScreenRecordResult.ERRMSG_USER_CANCEL);
                    FileUtils.delete(result.recordFilePath);
                    callback.onFail(aiResult);
                    return;
                }
                // Only activity, backClassName, dyMicroAppInfo and the recorded path are copied
                // into the edit DTO.
                LGAIVideoEditorShareDTO editDto = new LGAIVideoEditorShareDTO();
                editDto.activity = dto.activity;
                editDto.backClassName = dto.backClassName;
                editDto.inputVideoPath = result.recordFilePath;
                editDto.dyMicroAppInfo = dto.dyMicroAppInfo;
                VideoShareManager.this.editVideo(editDto, new LGAIVideoEditorShareCallback() {
                    @Override
                    public void onFail(LGAIVideoEditorShareResult editResult) {
                        aiResult.setErrno(editResult.getErrNo());
                        aiResult.setErrMsg(editResult.getErrMsg());
                        // On edit failure the recording is removed before the callback is called.
                        FileUtils.delete(result.recordFilePath);
                        callback.onFail(aiResult);
                    }

                    @Override
                    public void onSuc(LGAIVideoEditorShareResult editResult) {
                        aiResult.setErrno(editResult.getErrNo());
                        aiResult.setErrMsg(editResult.getErrMsg());
                        aiResult.aiEditedVideoPath = editResult.aiEditedVideoPath;
                        aiResult.stayInDouYin = editResult.stayInDouYin;
                        // On success both the engine's record file and the recording given to this
                        // callback are deleted, leaving only the edited output.
                        FileUtils.delete(ScreenRecordEngine.getRecordFilePath());
                        FileUtils.delete(result.recordFilePath);
                        callback.onSuc(aiResult);
                    }

                    @Override
                    public void onEditingProgress(int progress) {
                        callback.onEditingProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * 智能视频编辑+抖音分享
     */
    public synchronized void editVideo(final LGAIVideoEditorShareDTO dto, final LGAIVideoEditorShareCallback callback) {
        // One editor is built with the first DTO's activity and reused; each startEditing call
        // replaces the DTO and callback stored in it.
        if (aiEditor == null) {
            aiEditor = new AiVideoEditor(dto.activity, handler);
        }
        aiEditor.startEditing(dto, callback);
    }
}
