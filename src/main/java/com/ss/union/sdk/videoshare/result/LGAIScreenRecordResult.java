/*
 * Result handed to the AI screen-record callback, adding the edited video path and a
 * publish-destination flag to the common SDK result fields.
 */
package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

public class LGAIScreenRecordResult extends GameSDKResult {
	/**
	 * ai剪辑后的视频路径
	 */
	public String aiEditedVideoPath;
	/**
	 * ai剪辑后是否发布视频
	 * true：在抖音发布
	 * false：Sdk 其他分享
	 */
	public boolean stayInDouYin;
}
