/*
 * Turns a recorded video into a shorter edited clip with random effects and background music, then
 * either returns it or hands it to the share flow. startEditing stores the DTO, callback and a
 * fresh result in fields and requests storage permissions. On a grant, it runs checkPreconditions
 * and compileVideo on a new thread. checkPreconditions also fills the effect and music name lists
 * that the random pickers read later. Outcomes are reported through notifyFailure or
 * notifySuccess, which post the callback to the handler given at construction, so callbacks run on
 * that handler's thread rather than the worker thread.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.f;
import com.ss.android.vesdk.l;
import com.ss.android.vesdk.r;
import com.ss.android.vesdk.u;
import com.ss.union.game.sdk.ScreenRecordConfig;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.PermissionUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.sdk.common.permission.PermissionRequester;
import com.ss.union.sdk.common.permission.callback.PermissionCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.util.RecordUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 智能视频编辑，包含视频的剪辑，特效，音乐
 */
public class AiVideoEditor {
    public static final String TAG = "AiVideoEditor";
    /**
     * Bundled effect names. Each one is unpacked from the asset named with a .zip suffix when the
     * effects directory is empty, and pickRandomEffects falls back to them when no list was read.
     */
    private static final String[] EFFECT_NAMES = {"effect_blurred", "effect_shake", "effect_soul_out"};//原始的assets中的特效
    /**
     * Bundled music files, copied from assets into the music directory by initBgmRes when that
     * directory has no files.
     */
    private static final String[] MUSIC_NAMES = {"music_count_down.mp3",
            "music_jiongjiajia.mp3", "music_suwei.mp3"};//原始assets中的音乐
    private Context context;
    /**
     * Every progress, success and failure callback is posted here, so this handler's looper
     * decides which thread receives them.
     */
    private MessageHandler handler;
    /**
     * Replaced on each startEditing call; the worker thread, the compile listener and shareResult
     * all write errno and path into whichever instance is current.
     */
    private LGAIVideoEditorShareResult result;
    private LGAIVideoEditorShareCallback editingCallback;
    private LGAIVideoEditorShareDTO editingDto;
    /**
     * Edited length in ms after the speed-up, for example 45000 / 3.0 = 15000; sent as
     * edited_video_time with the success event.
     */
    private int outputDuration;//输出视频的时长
    private long startTime;
    /**
     * Measured from startTime when the compile finishes and reported with the success event.
     */
    private long editingTime;//剪辑视频的时间
    /**
     * Filled by initEffectRes from the effects directory listing, or set to EFFECT_NAMES when that
     * directory has no files.
     */
    private String[] onlineEffectNames;//特效目录中的effectName
    private String[] onlineMusicNames;//音乐目录中的音乐
    private EventReporter eventReporter = new EventReporter("Light_GAME");
    /**
     * Reset before each compile so that only the first compile error of a run reports failure and
     * destroys the editor.
     */
    private boolean hasCompileError = false;//是否发生过合成异常

    AiVideoEditor(Context context, MessageHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 开始视频剪辑
     */
    void startEditing(final LGAIVideoEditorShareDTO dto, final LGAIVideoEditorShareCallback callback) {
        // Sent before the permission request, so the start event is reported even when permission
        // is later denied.
        eventReporter.reportEvent(context, "auto_editor_start");
        logDebug("editorVideo() start, thread:" + Thread.currentThread().getName());
        // Later steps on the worker thread and in the compile listener read these fields rather
        // than the method parameters.
        result = new LGAIVideoEditorShareResult();
        editingDto = dto;
        editingCallback = callback;
        // Both storage permissions are requested through the activity in the DTO; only a grant
        // starts the worker thread, and a denial fails with -3005.
        new PermissionRequester(dto.activity).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallbacks.PermissionResultCallback() {
            @Override
            public void onGranted() {
                startEditingThread(dto, callback);
            }

            @Override
            public void onDenied(String permission) {
                result.setErrno(-3005);
                notifyFailure(result);
            }
        });
    }

    private void startEditingThread(final LGAIVideoEditorShareDTO dto, final LGAIVideoEditorShareCallback callback) {
        this.editingCallback = callback;
        // Runs the checks and compileVideo off the caller's thread, under the thread name given
        // below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Taken before the checks, so editingTime covers setup and checking as well as
                    // compilation.
                    startTime = System.currentTimeMillis();
                    // checkPreconditions has already reported its own failure, so the thread just
                    // stops here.
                    if (!checkPreconditions(dto)) {
                        return;
                    }
                    // Runs after checkPreconditions, which has already called r.a with the
                    // application context and the external files path.
                    if (r.a()) {
                        r.b();
                    }
                    compileVideo(dto);
                } catch (Throwable error) {
                    logDebug("ve sdk init error:" + Log.getStackTraceString(error));
                    result.setErrno(-202);
                    notifyFailure(result);
                }
            }
        }, "tt_ss_update_effect").start();
    }

    /**
     * 1.检查视频文件是否存在
     * 2.检查app外部文件目录是否存在
     * 3.检查是否能获得存储写权限
     * 4.初始化VE SDK工作目录
     * 5.检查视频是否能剪辑
     * 6.初始化特效/音乐资源目录
     */
    private boolean checkPreconditions(LGAIVideoEditorShareDTO dto) {
        // Each failed check reports through notifyFailure and returns false at once, so the caller
        // needs no error handling of its own.
        if (!FileUtils.exists(dto.inputVideoPath)) {
            result.setErrno(-3002);
            notifyFailure(result);
            return false;
        }
        if (context.getExternalFilesDir(null) == null) {
            result.setErrno(-202);
            notifyFailure(result);
            return false;
        }
        // A second storage-permission check inside the worker; it fails with -3006, not the -3005
        // used for a denied request.
        if (!PermissionUtils.checkPermission()) {
            result.setErrno(-3006);
            notifyFailure(result);
            return false;
        }
        // Passes the application context rather than the activity, together with the external
        // files path checked just above.
        r.a(
                context.getApplicationContext(),
                context.getExternalFilesDir(null).getAbsolutePath());
        // Any nonzero return from u.a for the input path fails with the same -3002 as a missing
        // file.
        if (u.a(dto.inputVideoPath) != 0) {
            result.setErrno(-3002);
            notifyFailure(result);
            return false;
        }
        // Resource setup comes last, so files are unpacked only when every earlier check passed;
        // it fills onlineEffectNames and onlineMusicNames for the pickers.
        initEffectRes(context);
        initBgmRes(context);
        return true;
    }

    /**
     * 获取视频文件的的元数据
     * int[0] = videoWidth;
     * int[1] = videoHeight;
     * int[2] = videoRotation;
     * int[3] = duration;
     */
    private int[] readVideoInfo(String inputVideoPath) {
        int[] retInfo = new int[10];
        u.a(inputVideoPath, retInfo);
        //竖屏录制,宽高需要对换
        if (retInfo[2] % 180 == 90) {
            int temp = retInfo[0];
            retInfo[0] = retInfo[1];
            retInfo[1] = temp;
        }
        return retInfo;
    }

    /**
     * 添加特效/添加音乐/合成视频
     */
    private void compileVideo(LGAIVideoEditorShareDTO dto) {
        // Declared outside the try so that the catch can destroy an editor created before the
        // exception.
        f veEditor = null;
        try {
            int[] videoInfo = readVideoInfo(dto.inputVideoPath);//videoInfo[3]为duration
            final String outputFilePath = generateOutputPath();
            File externalFileDir = dto.activity.getExternalFilesDir(null);
            // Inputs shorter than 3000 ms fail with -3001 before any editor exists, so nothing
            // needs destroying on this path.
            if (videoInfo[3] < 3000) {
                result.setErrno(-3001);
                notifyFailure(result);
                return;
            }
            if (TextUtils.isEmpty(outputFilePath) || externalFileDir == null) {
                result.setErrno(-202);
                notifyFailure(result);
                return;
            }
            hasCompileError = false;
            veEditor = new f(externalFileDir.getAbsolutePath());
            // For a 20000 ms clip, calcSpeedRatio returns 2.0, so outputDuration is 10000.
            float speedRatio = calcSpeedRatio(videoInfo[3]);
            outputDuration = (int) (videoInfo[3] / speedRatio);
            String videoPaths[] = new String[1];
            videoPaths[0] = dto.inputVideoPath;
            int[] videoStart = {0};
            int[] videoEnd = {-1};
            int[] transTime = {-1};
            int[] videoTail = {-1};
            float[] speeds = {speedRatio};
            com.ss.android.vesdk.a_2[] rotateTypes = {com.ss.android.vesdk.a_2.ROTATE_NONE};
            // Passes the single input clip with start 0, -1 for end, transition and tail, the
            // computed speed, no rotation and the original output ratio.
            veEditor.a(videoPaths, videoStart, videoEnd, null, null, transTime, videoTail, speeds, rotateTypes, f.c.VIDEO_OUT_RATIO_ORIGINAL);
            // Receives the original duration, not outputDuration, while the effects added below
            // are timed against outputDuration.
            veEditor.a(0, videoInfo[3]);
            veEditor.a(0, 0, 0f); //设置合成视频淡入淡出效果

            /* 设置录制参数 */
            boolean includeAudio = ScreenRecordConfig.getInstance().getVideoConfig().includeAudio;
            VEVideoEncodeSettings recordSetting;
            // The output size is the display width and height from readVideoInfo after the
            // rotation swap; audio inclusion follows the screen-record config.
            recordSetting = new VEVideoEncodeSettings.a(2)
                    .a(videoInfo[0], videoInfo[1])
                    .a(30)
                    .b(5)
                    .b(includeAudio)
                    .a();
            //1.添加特效
            addFilterEffects(veEditor, outputDuration, dto);

            //2. 设置音乐
            String randomMusic = pickRandomMusic(context);
            // The music path comes from pickRandomMusic, which relies on initBgmRes having run in
            // checkPreconditions.
            addAudioTrack(veEditor, randomMusic);

            //3. 视频合成
            final f capturedEditor = veEditor;
            // Of the listener methods, the one with no arguments finishes the run; the
            // int/float/String one handles errors, and the float one forwards progress.
            veEditor.a(outputFilePath, null, recordSetting, new l.a() {
                @Override
                public void a() {
                    // Spans from startTime, set before the checks, to this point.
                    editingTime = System.currentTimeMillis() - startTime;
                    result.setErrno(0);
                    logDebug("onCompileDone()：editingTime:" + editingTime);
                    result.aiEditedVideoPath = outputFilePath;
                    notifyProgress(100);
                    // shareResult may pass the clip on to the share flow, so the final success or
                    // failure can arrive after this returns.
                    shareResult(result);
                    destroyVeSdk(capturedEditor);
                }

                @Override
                public void a(int errorCode, int errorCodeExt, float ff, String msg) {
                    logDebug("onCompileError()ret:" + errorCode + ",ext:" + errorCodeExt + ",f" + ff + ",msg" + msg);
                    // Only the first error reports -3004 and destroys the editor; any later errors
                    // in the same run are only logged.
                    if (!hasCompileError) {
                        result.setErrno(-3004);
                        notifyFailure(result);
                        destroyVeSdk(capturedEditor);
                    }
                    hasCompileError = true;
                }

                @Override
                public void a(float progress) {
                    logDebug("onCompileProgress:" + progress);
                    // Scaled by 100 and truncated, so for example 0.456 becomes 45.
                    notifyProgress((int) (progress * 100));
                }
            });
        } catch (Exception e) {
            logDebug("exception:" + Log.getStackTraceString(e));
            destroyVeSdk(veEditor);
            result.setErrno(-3003);
            notifyFailure(result);
        }
    }

    private String generateOutputPath() {
        // The millisecond timestamp gives each run its own file name unless two runs start in the
        // same millisecond.
        return LGDouYinShareDTO.getShareFilePath()
                + "ai_edited_video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * 添加音乐
     */
    private void addAudioTrack(f editor, String musicPath) {
        logDebug("addAudioTrack:" + musicPath);
        // The whole music file is used, from 0 to the duration read by RecordUtils; the index
        // returned below is passed back to the editor with 1 and 1.0f.
        int musicDuration = (int) RecordUtils.getVideoInfo(musicPath).duration;
        //获取音乐时长
        int audioAdded = editor.a(musicPath, 0, musicDuration, true);
        editor.a(audioAdded, 1, 1.0f);
    }

    /**
     * 添加特效
     */
    private void addFilterEffects(f editor, int duration, LGAIVideoEditorShareDTO dto) {
        // effectDir ends with a separator, so effect names are appended directly.
        String effectDir = getEffectsDir(dto.activity);
        int filterCount = calcFilterCount(duration);
        String[] filterName = pickRandomEffects(filterCount);

        int[] inTime = new int[filterCount];
        int[] outTime = new int[filterCount];
        String[] effectPaths = new String[filterCount];
        for (int i = 0; i < filterCount; i++) {
            // Effects fill consecutive 5 s windows of the edited timeline. For duration 12000
            // there are two effects: one from 0 to 5000 and one from 5001 to 12000.
            inTime[i] = i == 0 ? 0 : (i * 5000 + 1);
            // The (i + 2) test finds the final window: when one more full window would pass the
            // end, this window runs to duration instead.
            outTime[i] = (i + 2) * 5000 > duration ? duration : (i + 1) * 5000;
            effectPaths[i] = effectDir + filterName[i];
            logDebug("addFilterEffects(): in time" + inTime[i]
                    + "outTime:" + outTime[i] + ",name:" + filterName[i]);
        }
        // Parallel arrays: entry i holds the in time, out time and path of the i-th effect.
        editor.a(inTime, outTime, effectPaths);
    }

    /**
     * 计算添加滤镜数量
     */
    private int calcFilterCount(int duration) {
        // Zero or negative gives no effects and under 5 s gives one; otherwise there is one per
        // whole 5 s, so 14999 gives 2 and the remainder goes into the last window.
        if (duration <= 0) {
            return 0;
        }
        if (duration < 5000) {
            return 1;
        }
        return duration / 5000; //5s以后，每5s都有一个特效
    }

    /**
     * Draws effectCount names at random, never the same name twice in a row while more than one
     * name is available.
     */
    private String[] pickRandomEffects(int effectCount) {
        //记录effect名字的索引
        StringBuilder indexBuilder = new StringBuilder();
        String[] effectNames = onlineEffectNames;
        if (onlineEffectNames == null || onlineEffectNames.length == 0) {
            effectNames = EFFECT_NAMES;
        }
        for (int i = 0; i < effectNames.length; i++) {
            indexBuilder.append(i);
        }
        String[] filterNames = new String[effectCount];
        int lastPos = -1;
        boolean isFirst = true;
        for (int i = 0; i < effectCount; ) {
            //只有一种特效时只能重复使用
            if (indexBuilder.length() == 0) {
                indexBuilder.append(lastPos);
            }
            int random = PermissionUtils.randomInt(indexBuilder.toString().length());
            String indexStr = String.valueOf(indexBuilder.charAt(random));
            int index = Integer.parseInt(indexStr);
            logDebug("builder:" + indexBuilder + "random:" + random + "index:" + index);
            //删除已经选中的特效
            indexBuilder.deleteCharAt(random);
            filterNames[i++] = effectNames[index];
            //保证相邻两种特效完全不同
            if (!isFirst) {
                indexBuilder.append(lastPos);
            }
            lastPos = index;
            isFirst = false;
        }
        return filterNames;
    }

    /**
     * 读取特效目录中的特效
     * 目录为空时加载assets下的特效文件
     */
    private void initEffectRes(Context context) {
        String effectDir = getEffectsDir(context);
        logDebug("initEffectRes(), effectDir:" + effectDir);
        boolean useOnlineEffect = false;
        File effectDirFile = new File(effectDir);
        // A non-empty effects directory wins: every file name in it becomes a candidate, including
        // any effects unpacked there by an earlier run.
        if (effectDirFile.exists() && effectDirFile.isDirectory()) {
            File[] fileList = effectDirFile.listFiles();
            if (fileList.length > 0) {
                onlineEffectNames = new String[fileList.length];
                for (int i = 0; i < fileList.length; i++) {
                    onlineEffectNames[i] = fileList[i].getName();
                    logDebug("initEffectRes() OnlineEffect:" + onlineEffectNames[i]);
                }
                useOnlineEffect = true;
            }
        }
        logDebug("initEffectRes() useOnlineEffect:" + useOnlineEffect);
        // Fallback: the bundled names become the candidates, and each one not yet present is
        // unzipped from assets; a failed unzip is only logged, and the name stays in the list.
        if (!useOnlineEffect) {
            onlineEffectNames = EFFECT_NAMES;
            for (String effect : EFFECT_NAMES) {
                File assetEffect = new File(effectDir + File.separator + effect);
                if (assetEffect.exists()) {
                    continue;
                }
                try {
                    FileUtils.unzip(context.getAssets().open(effect + ".zip"), assetEffect.getAbsolutePath(), null);
                } catch (Exception e) {
                    logDebug("initEffectRes(), Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * 读取音乐目录中的音乐
     * 目录为空时加载assets下的音乐文件
     */
    private void initBgmRes(Context context) {
        String musicDir = getMusicDir(context);
        logDebug("initBGMRes(), musicDir:" + musicDir);
        boolean useOnlineMusic = false;
        File musicDirFile = new File(musicDir);
        // Same rule as initEffectRes: listed files win, otherwise every bundled file is copied
        // over and copy failures are only logged.
        if (musicDirFile.exists() && musicDirFile.isDirectory()) {
            File[] fileList = musicDirFile.listFiles();
            if (fileList.length > 0) {
                onlineMusicNames = new String[fileList.length];
                for (int i = 0; i < fileList.length; i++) {
                    onlineMusicNames[i] = fileList[i].getName();
                    logDebug("initOnlineBGM: " + onlineMusicNames[i]);
                }
                useOnlineMusic = true;
            }
        }
        logDebug("initBGMRes() useOnlineBGM:" + useOnlineMusic);
        if (!useOnlineMusic) {
            onlineMusicNames = MUSIC_NAMES;
            for (String bgm : MUSIC_NAMES) {
                try {
                    FileUtils.copyToFile(context.getAssets().open(bgm), musicDir, bgm);
                } catch (IOException e) {
                    logDebug("initBGMRes(), Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * 随机数选择music
     */
    private String pickRandomMusic(Context context) {
        String[] musicNames = onlineMusicNames;
        // A null or empty list falls back to the bundled names; the returned path is the music
        // directory followed by the chosen name.
        if (onlineMusicNames == null || onlineMusicNames.length == 0) {
            musicNames = MUSIC_NAMES;
        }
        int musicIdx = PermissionUtils.randomInt(musicNames.length);
        logDebug("getRandomMusic():" + musicNames[musicIdx]);
        return getMusicDir(context) + musicNames[musicIdx];
    }

    /**
     * /data/data/package/files/ttgame/dy_share/music
     */
    public static String getMusicDir(Context context) {
        // The directory is created on demand, and an empty string is returned when it cannot be
        // made. The trailing separator lets callers append a file name directly.
        String path = getBaseDir(context) + File.separator + "music" + File.separator;
        File musicDir = new File(path);
        if (!musicDir.exists()) {
            if (!musicDir.mkdirs()) {
                return "";
            }
        }
        return path;
    }

    /**
     * /data/data/package/files/ttgame/dy_share/effects
     */
    public static String getEffectsDir(Context context) {
        // Same on-demand creation and empty-string result as getMusicDir, for the effects folder.
        String effectPath = getBaseDir(context) + File.separator + "effects" + File.separator;
        File effectDir = new File(effectPath);
        if (!effectDir.exists()) {
            if (!effectDir.mkdirs()) {
                return "";
            }
        }
        return effectPath;
    }

    /**
     * eg:/data/data/package/files/ttgame/dy_share
     */
    private static String getBaseDir(Context context) {
        // Lives under the app's internal files directory, unlike the external files directory used
        // for the editor's working path.
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }

    /**
     * 销毁SDK
     */
    private void destroyVeSdk(f editor) {
        // Null is accepted because compileVideo's catch can run before the editor exists;
        // exceptions while releasing are only logged.
        if (editor != null) {
            try {
                editor.a();
            } catch (Exception e) {
                logDebug("veSDKDestory Exception:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 根据需要分享成功/或者返回成功
     */
    private void shareResult(final LGAIVideoEditorShareResult editResult) {
        // Without a share request the run ends here with a toast; otherwise the edited file goes
        // to shareToDouYin on the singleton, and that outcome replaces this result's errno and
        // message.
        if (editingDto != null && !editingDto.dyShareAfterEditedVideo) {
            notifySuccess(result);
            return;
        }
        LGDouYinShareDTO douYinShareDTO = new LGDouYinShareDTO();
        douYinShareDTO.activity = editingDto.activity;
        douYinShareDTO.backClassName = editingDto.backClassName;
        douYinShareDTO.dyMicroAppInfo = editingDto.dyMicroAppInfo;
        douYinShareDTO.pathList.add(editResult.aiEditedVideoPath);
        VideoShareManager.getInstance().shareToDouYin(new LGDouYinShareCallback() {
            @Override
            public void onFail(LGDouYinShareResult dyResult) {
                editResult.setErrno(dyResult.getErrNo());
                editResult.setErrMsg(dyResult.getErrMsg());
                // A failed share deletes the edited file and clears the path, so the caller never
                // receives a path to a deleted file; this failure is shown without a toast.
                boolean fileDelete = FileUtils.delete(editResult.aiEditedVideoPath);
                logDebug("handle share fail; delete file:" + fileDelete + ",aiEditedVideoPath:" + editResult.aiEditedVideoPath);
                editResult.aiEditedVideoPath = null;
                notifyFailure(editResult, false);
            }

            @Override
            public void onSuc(LGDouYinShareResult dyResult) {
                editResult.stayInDouYin = dyResult.stayInDouYin;
                editResult.setErrno(dyResult.getErrNo());
                editResult.setErrMsg(dyResult.getErrMsg());
                // Success also skips the toast, and carries over stayInDouYin together with the
                // share's errno and message.
                notifySuccess(editResult, false);
            }

            @Override
            public void onSaveAlbum(ArrayList arrayList) {

            }
        }, douYinShareDTO);
    }

    private void notifyProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // editingCallback is read when the runnable runs, not when it is posted, so
                // whichever callback is current at that moment receives the update.
                if (editingCallback != null) {
                    editingCallback.onEditingProgress(progress);
                }
            }
        });
    }

    /**
     * 编辑失败
     */
    private void notifyFailure(final LGAIVideoEditorShareResult editResult) {
        notifyFailure(editResult, true);
    }

    private void notifyFailure(final LGAIVideoEditorShareResult editResult, final boolean showToast) {
        logDebug("onFail(), errNo:" + editResult.getErrNo() + ",errMsg:" + editResult.getErrMsg());
        // The failure event is sent at once on the calling thread; only the callback and the
        // optional toast are posted to the handler.
        eventReporter.reportEventCode(context, "auto_editor_failed", null, editResult.getErrNo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (editingCallback != null) {
                    editingCallback.onFail(editResult);
                }
                if (!showToast) {
                    return;
                }
                ToastUtils.show(context, editResult.getErrMsg());
            }
        });
    }

    /**
     * 编辑成功
     */
    private void notifySuccess(final LGAIVideoEditorShareResult editResult) {
        notifySuccess(editResult, true);
    }

    /**
     * @param showToast 是否显示toast
     */
    private void notifySuccess(final LGAIVideoEditorShareResult editResult, final boolean showToast) {
        logDebug("onSuc(), errNo:" + editResult.getErrNo() + ",errMsg:" + editResult.getErrMsg());
        Map<String, Object> eventPara = new HashMap<>();
        eventPara.put("edited_video_time", outputDuration);
        // The event carries editingTime and outputDuration as recorded for this run, with 0 as its
        // code.
        eventReporter.reportEventDetails(context, "auto_editor_success", null, 0, editingTime, eventPara);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (editingCallback != null) {
                    editingCallback.onSuc(editResult);
                }
                if (!showToast) {
                    return;
                }
                ToastUtils.show(context, editResult.getErrMsg());
            }
        });
    }

    private void logDebug(String s) {
        Logger.log("LightGameLog", "fun_ve 智能视频编辑", s);
    }

    /**
     * 根据视频时长计算加速倍率
     */
    private float calcSpeedRatio(int duration) {
        // Bounds are inclusive: exactly 15000 stays at 1.0 and exactly 30000 gets 2.0.
        if (duration <= 15000) {
            return 1.0f;
        } else if (duration <= 30000) {
            return 2.0f;
        } else {
            return 3.0f;
        }
    }
}
