package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * Receives the outcome of a screen recording: the record file's path on success.
 */
public interface LGScreenRecordCallback {
    void onSuc(LGScreenRecordResult result);

    /**
     * A refused screen capture is reported with errno -1004.
     */
    void onFail(LGScreenRecordResult result);
}
