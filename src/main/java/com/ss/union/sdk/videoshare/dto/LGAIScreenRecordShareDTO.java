/*
 * Mutable holder for a screen-record share request: the operation to perform, the activity to
 * return to, the current activity and mini-program info, with no validation or defaults.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.DYMicroAppInfo;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;

public class LGAIScreenRecordShareDTO {
    public LGScreenRecordOperate operate;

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
}
