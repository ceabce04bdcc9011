// Stand-in for the video editor (VESDK): reads a video's figures through Android's MediaMetadataRetriever.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class VideoUtils {
    private static final int[] FILE_INFO_KEYS = {
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            MediaMetadataRetriever.METADATA_KEY_BITRATE,
            MediaMetadataRetriever.METADATA_KEY_DURATION};

    /** info[0] width, [1] height, [2] rotation, [3] bitrate, [4] duration in ms; 0 or -1. */
    public static int getFileInfo(String path, int[] info) {
        return read(path, info, FILE_INFO_KEYS);
    }

    /**
     * Fills info[i] with the figure of keys[i] (0 where the file has none); -1 when the file is
     * missing, can't be opened or has no duration.
     */
    static int read(String path, int[] info, int... keys) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null) {
                return -1;
            }
            for (int i = 0; i < keys.length && i < info.length; i++) {
                String value = retriever.extractMetadata(keys[i]);
                info[i] = value != null ? Integer.parseInt(value) : 0;
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
