package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * Result passed to LGAIVideoEditorShareCallback. -3001 to -3006 come from the edit; when the
 * edited video is shared, the share's code and message are carried over.
 */
public class LGAIVideoEditorShareResult extends GameSDKResult {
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

	public LGAIVideoEditorShareResult() {
		// GameSDKResult's constructor runs first, so these entries are added to the map it holds.
		super();
		map.put(0, "您好，视频剪辑已完成");
		map.put(-202, "系统错误，请稍后再试");
		map.put(-3001, "您好，视频时长不足3秒，无法剪辑");
		map.put(-3002, "您好，视频文件不存在或无法读取");
		map.put(-3003, "您好，视频剪辑出错，请稍后再试");
		map.put(-3004, "您好，视频合成失败，请稍后再试");
		// -3005 and -3006 share one message, so a caller can tell them apart only by the code.
		map.put(-3005, "您好，视频剪辑需要访问外部存储权限，请授权后重试");
		map.put(-3006, "您好，视频剪辑需要访问外部存储权限，请授权后重试");
	}
}
