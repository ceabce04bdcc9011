// Stand-in for the video editor (VESDK): reads a video's size, rotation and length through Android.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

public class u {
    private static final int[] INFO_KEYS = {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            MediaMetadataRetriever.METADATA_KEY_DURATION};

    /** 0 when the file is a video the editor can open, else -1. */
    public static int a(String path) {
        return VideoUtils.read(path, new int[1], MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /** info[0] width, [1] height, [2] rotation in degrees, [3] duration in ms. */
    public static int a(String path, int[] info) {
        return VideoUtils.read(path, info, INFO_KEYS);
    }
}
