/*
 * Defines the reward video ad that callers set up before showing it. Register an
 * InteractionCallback and any download settings, then call showRewardVideoAd on the main thread
 * with a host Activity. Unlike the full screen ad, it reports onVideoError and onRewardVerify,
 * with the reward amount and name, instead of a skipped video.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

/**
 * 激励视频对象类。
 */
public interface LGRewardVideoAd extends LGBaseAd {

    /**
     * 展示激励视频广告。
     *
     * @param activity 展示激励视频的activity
     */
    @MainThread
    void showRewardVideoAd(Activity activity);

    InteractionType getInteractionType();

    /**
     * Callbacks for the reward ad's lifecycle; onRewardVerify carries whether the reward passed
     * verification, plus its amount and name.
     */
    interface InteractionCallback {
        // 广告视频下载栏被点击
        void onAdVideoBarClick();

        // 广告被关闭
        void onAdClose();

        // 广告展示
        void onAdShow();

        // 广告视频播放完成
        void onVideoComplete();

        // 出现错误
        void onVideoError();

        // 激励视频奖励验证回调
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    /**
     * Register before calling showRewardVideoAd so that the show and close events are not missed.
     */
    void setInteractionCallback(InteractionCallback callback);


    /**
     * 设置广告中是否显示"普通" 类型按钮的下载提示。
     *
     * @param enable 是否显示下载栏
     */
    void setShowDownLoadBar(boolean enable);

    /**
     * 设置应用下载回调。
     *
     * @param callback 下载状态回调
     */
    void setDownloadCallback(LGAppDownloadCallback callback);


}
