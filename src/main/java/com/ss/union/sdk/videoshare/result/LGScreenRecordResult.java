/*
 * Screen-record result that carries the absolute recording path and registers the
 * recording-specific error codes and their user-facing messages into the inherited code-to-message
 * map at construction.
 */
package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * 通用回调信息
 */
public class LGScreenRecordResult extends GameSDKResult {

    public static final String ERRMSG_SUCCESS = "您好，屏幕录制已完成";
    public static final String ERRMSG_SYSTEM_UNSUPPORT_SCREEN_RECORD = "您好，您的系统暂不支持录屏服务";
    /**
     * Aliases the unsupported-system text, so codes -2001 and -2002 show the same message.
     */
    public static final String ERRMSG_BUILD_VERSION_LESS_THAN_21 = ERRMSG_SYSTEM_UNSUPPORT_SCREEN_RECORD;
    public static final String ERRMSG_NO_RECORD_SCREEN_PERMISSION = "您好，录屏服务需要访问外部存储权限，请授权后重试";
    public static final String ERRMSG_RECORD_WHOLE_TIME_TOO_LONG = "您好，您已超过最大屏幕录制时长，已为您自动结束屏幕录制";
    public static final String ERRMSG_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU = "您好，本地存储空间不足，无法继续录制，请清理空间后再继续录屏";
    public static final String ERRMSG_SAVE_ALBUM_FAIL = "系统错误，请稍后再试";
    public static final String ERRMSG_RECORD_VIDEO_TOO_SHORT = "您好，由于录制的视频过短，无法分享";
    public static final String ERRMSG_USER_CANCEL = "您好，您已取消屏幕录制";

    public static final int ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD = -2001;
    public static final int ERRNO_BUILD_VERSION_LESS_THAN_21 = -2002;
    public static final int ERRNO_NO_RECORD_SCREEN_PERMISSION = -2003;
    public static final int ERRNO_RECORD_WHOLE_TIME_TOO_LONG = -2005;
    public static final int ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU = -2006;
    public static final int ERRNO_SAVE_ALBUM_FAIL = -2007;
    public static final int ERRNO_RECORD_VIDEO_TOO_SHORT = -2008;
    /**
     * Unlike the other codes, this one gets no message entry in the constructor below.
     */
    public static final int ERRNO_GO_TO_BACKGROUND = -2009;
    /**
     * 录屏的路径,绝对路径
     */
    public String recordFilePath;


    /**
     * Each put pairs a code with its text, so 0 maps to the success message, -1004 to user
     * cancellation and each ERRNO constant to its ERRMSG partner; super() runs first so the
     * inherited map exists before these entries are added.
     */
    public LGScreenRecordResult() {
        super();
        map.put(0, ERRMSG_SUCCESS);
        map.put(-1004, ERRMSG_USER_CANCEL);
        map.put(ERRNO_SYSTEM_UNSUPPORT_SCREEN_RECORD, ERRMSG_SYSTEM_UNSUPPORT_SCREEN_RECORD);
        map.put(ERRNO_BUILD_VERSION_LESS_THAN_21, ERRMSG_BUILD_VERSION_LESS_THAN_21);
        map.put(ERRNO_NO_RECORD_SCREEN_PERMISSION, ERRMSG_NO_RECORD_SCREEN_PERMISSION);
        map.put(ERRNO_RECORD_WHOLE_TIME_TOO_LONG, ERRMSG_RECORD_WHOLE_TIME_TOO_LONG);
        map.put(ERRNO_RECORD_VIDEO_TOO_SHORT, ERRMSG_RECORD_VIDEO_TOO_SHORT);
        map.put(ERRNO_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU, ERRMSG_AVAIL_EXTERNAL_STORAGE_NOT_ENOUGU);
        map.put(ERRNO_SAVE_ALBUM_FAIL, ERRMSG_SAVE_ALBUM_FAIL);
    }
}
