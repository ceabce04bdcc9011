package com.ss.union.sdk.videoshare.album;

import com.ss.union.sdk.videoshare.util.RecordUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where shared recordings are kept: the album folder DCIM/ttgame/.
 */
public class AlbumStorage {
    /**
     * A new .mp4 path in the album, named after the current time; just the name when external
     * storage isn't mounted.
     */
    public static String getTimestampedFilePath() {
        // Names differ unless two calls fall in the same millisecond. Locale.US keeps the digits
        // Latin.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return RecordUtils.getRecordDirectory() + "ttgame_" + time + ".mp4";
    }
}
