package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * Result passed to LGDouYinShareCallback. -1 to -5 are the DouYin app's answers, -1001 to -1005
 * the checks made before sharing.
 */
public class LGDouYinShareResult extends GameSDKResult {
    /**
     * 分享后是否留在抖音
     */
    public boolean stayInDouYin;

    public LGDouYinShareResult() {
        super();
        // Only 0 is a success. Every other code here, whether from the app or from the checks
        // before sharing, reaches the player through its message.
        map.put(0, "您好，分享成功");
        map.put(-1, "您好，分享失败，请稍后再试");
        map.put(-2, "您好，您已取消分享");
        map.put(-3, "您好，发送失败，请稍后再试");
        map.put(-4, "您好，抖音授权被拒绝");
        map.put(-5, "您好，当前抖音版本不支持该分享");
        map.put(-1001, "您好，您还未安装抖音，无法分享");
        map.put(-1002, "您好，您的抖音版本过低，不支持分享，请升级后重试");
        map.put(-1003, "您好，没有可分享的文件");
        map.put(-1004, "您好，分享的文件不存在");
        map.put(-1005, "您好，分享录屏需要访问外部存储权限，请授权后重试");
    }
}
