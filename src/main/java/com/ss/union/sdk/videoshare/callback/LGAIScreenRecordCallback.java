/*
 * Callback contract for AI screen recording: success and failure each receive a result, and
 * editing progress arrives as an int.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGAIScreenRecordResult;

public interface LGAIScreenRecordCallback {
	void onSuc(LGAIScreenRecordResult result);

	void onFail(LGAIScreenRecordResult result);

	void onEditingProgress(int progress);
}
