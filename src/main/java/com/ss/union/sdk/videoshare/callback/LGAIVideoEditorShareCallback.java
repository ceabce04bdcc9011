package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

/**
 * Receives the outcome of an AI video edit (and of the share after it), plus progress updates
 * while the video is being edited.
 */
public interface LGAIVideoEditorShareCallback {
	void onSuc(LGAIVideoEditorShareResult result);

	void onFail(LGAIVideoEditorShareResult result);

	/**
	 * Called only during the edit, not during the share that follows it.
	 */
	void onEditingProgress(int progress);
}
