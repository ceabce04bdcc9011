/*
 * Records the screen into a single mp4 file. start builds a MediaRecorder, and a VirtualDisplay
 * from the supplied MediaProjection mirrors the screen into the recorder's input surface. pause
 * and resume either pause the recorder or detach the surface, and stop finalizes the file. The
 * state field gates each call, and calls made in the wrong state return silently. Setup or
 * recorder errors go through fail, which releases everything and calls onFailure; reaching the
 * time limit only reports onError.
 */
package com.ss.union.sdk.videoshare.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.util.RecordUtils;

/**
 * Records what the MediaProjection shows into one mp4 file: a VirtualDisplay mirrors the screen
 * onto MediaRecorder's input surface. Pause and resume keep writing the same file.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordEngine {
    private static final String TAG = "ScreenRecordEngine";
    private static final String RECORD_FILE_NAME = "screen_record.mp4";
    /**
     * 4 × 1024 × 1024 = 4,194,304 bits per second for the H.264 stream.
     */
    private static final int VIDEO_BIT_RATE = 4 * 1024 * 1024;
    private static final int VIDEO_FRAME_RATE = 30;
    /** 单次录屏最长时长，到时自动结束（-2005） */
    private static final int MAX_DURATION_MS = 5 * 60 * 1000;

    /**
     * END is both the state before the first start and the state after stop or fail; PUASED is the
     * paused state.
     */
    public enum RecordState {
        END,
        RECORDING,
        PUASED
    }

    public interface RecordCallback {
        /** 录屏无法开始或录制出错，没有可用的文件 */
        void onFailure();

        /** 录屏被迫结束，已录下的文件仍可用 */
        void onError(int errno);
    }

    private Activity activity;
    private RecordCallback callback;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private String outputFilePath;
    /**
     * Volatile so getState read from another thread sees the last transition made under the lock.
     */
    private volatile RecordState state = RecordState.END;
    /** 录制正常结束，文件完整 */
    private volatile boolean recorded;

    public ScreenRecordEngine(Activity activity, RecordCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 录屏文件的路径: DCIM/ttgame/ 下的同一个文件，每次录屏覆盖上一次的
     */
    public static String getRecordFilePath() {
        return RecordUtils.getRecordDirectory() + RECORD_FILE_NAME;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    public RecordState getState() {
        return state;
    }

    /**
     * start resets this to false, and only a clean stop sets it true.
     */
    public boolean hasRecorded() {
        return recorded;
    }

    /**
     * Must be set before start; release stops and clears it, so each recording needs a fresh
     * projection.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public synchronized void start() {
        if (state != RecordState.END) {
            return;
        }
        // Every recording reuses the same path, so the previous file is deleted first.
        outputFilePath = getRecordFilePath();
        recorded = false;
        FileUtils.delete(outputFilePath);
        // The video and the virtual display both take the screen's pixel size and density.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The microphone is recorded along when the app holds the permission.
        boolean withAudio = activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs sources set before the output format and encoders after it, so
            // the audio source and the audio encoder are each guarded by the same flag.
            if (withAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputFilePath);
            mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            mediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
            // 5 × 60 × 1000 = 300,000 ms, after which the info listener below is told.
            mediaRecorder.setMaxDuration(MAX_DURATION_MS);
            // Both listeners run on the thread that started the recording.
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Only the limit is reported, as onError; state stays RECORDING until stop is
                    // called.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        callback.onError(LGScreenRecordResult.ERRNO_RECORD_WHOLE_TIME_TOO_LONG);
                    }
                }
            });
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Logger.e(TAG, "MediaRecorder error " + what + "," + extra);
                    fail();
                }
            });
            // prepare must come before getSurface, which the virtual display needs as its target.
            mediaRecorder.prepare();
            // Android 14 refuses capture until a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG,
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            // State becomes RECORDING only once the recorder has actually started; an exception
            // above leaves it END through fail.
            state = RecordState.RECORDING;
        } catch (Exception e) {
            Logger.e(TAG, "start", e);
            fail();
        }
    }

    public synchronized void pause() {
        if (state != RecordState.RECORDING) {
            return;
        }
        // API 24 added MediaRecorder.pause and resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
        } else {
            // Before N the recorder can't pause: the display stops drawing into it instead.
            virtualDisplay.setSurface(null);
        }
        state = RecordState.PUASED;
    }

    public synchronized void resume() {
        if (state != RecordState.PUASED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
        } else {
            virtualDisplay.setSurface(mediaRecorder.getSurface());
        }
        state = RecordState.RECORDING;
    }

    public synchronized void stop() {
        if (state == RecordState.END) {
            return;
        }
        // Set before stopping so a second stop, or a pause or resume, returns at once even if the
        // recorder throws.
        state = RecordState.END;
        try {
            mediaRecorder.stop();
            recorded = true;
        } catch (RuntimeException e) {
            // Nothing valid was recorded (e.g. stopped right after start): the file is unusable.
            Logger.e(TAG, "stop", e);
            FileUtils.delete(outputFilePath);
        }
        // Released on both paths, so the projection is gone after every stop.
        release();
    }

    private synchronized void fail() {
        state = RecordState.END;
        release();
        callback.onFailure();
    }

    /**
     * The display is released before the recorder whose surface it draws into. The null checks let
     * release run after a partial setup, or more than once.
     */
    private void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
