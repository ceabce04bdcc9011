// Stand-in for the video editor (VESDK): the editor; "compiling" copies the first clip to the output.
package com.ss.android.vesdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Effects, music, speed and fades are taken and left out of the output. The listener hears of the
 * compile on the main thread.
 */
public class f {
    public enum c {
        VIDEO_OUT_RATIO_ORIGINAL
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String[] videoPaths;
    private int audioTracks;

    /** workDir: the copy needs no scratch files. */
    public f(String workDir) {
    }

    /** Sets the clips (with their in/out points, transitions, speeds, rotations) and the frame ratio. */
    public int a(String[] videoPaths, int[] videoStart, int[] videoEnd, String[] transitions,
                 String[] filters, int[] transTime, int[] videoTail, float[] speeds,
                 a_2[] rotateTypes, c ratio) {
        this.videoPaths = videoPaths;
        return 0;
    }

    /** Sets the part of the timeline to compile. */
    public int a(int start, int end) {
        return 0;
    }

    /** Sets the volume of a track. */
    public int a(int track, int trackType, float volume) {
        return 0;
    }

    /** Adds a music track; returns its index. */
    public int a(String path, int start, int end, boolean loop) {
        return ++audioTracks;
    }

    /** Adds effects, each over its time range. */
    public int a(int[] inTimes, int[] outTimes, String[] effectPaths) {
        return 0;
    }

    /** Writes the output and reports progress, then the end or an error. */
    public int a(String outputPath, String wavOutputPath, VEVideoEncodeSettings settings, final l.a listener) {
        if (videoPaths == null || videoPaths.length == 0) {
            return fail(listener, "no clips");
        }
        File input = new File(videoPaths[0]);
        File output = new File(outputPath);
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            long total = Math.max(input.length(), 1);
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                final float progress = (float) done / total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(progress);
                    }
                });
            }
        } catch (IOException e) {
            return fail(listener, e.toString());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
        return 0;
    }

    private int fail(final l.a listener, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(-1, 0, 0f, msg);
            }
        });
        return -1;
    }

    /** Lets go of the clips. */
    public void a() {
        videoPaths = null;
    }
}
