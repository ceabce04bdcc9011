/*
 * Mutable holder for an AI video-editing share request: the input video path, return activity
 * name, current activity and mini-program info, plus a flag that defaults to true.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.DYMicroAppInfo;

public class LGAIVideoEditorShareDTO {

    /**
     * 需要ai剪辑的视频路径
     */
    public String inputVideoPath;

    /**
     * 返回原应用时，要打开的activity名称
     */
    public String backClassName;

    /**
     *  当前activity
     */
    public Activity activity;

    /**
     * 抖音小程序信息
     */
    public DYMicroAppInfo dyMicroAppInfo;

    /**
     * 默认值：true
     * true：剪辑后分享到抖音
     */
    public boolean dyShareAfterEditedVideo = true;
}
