package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

/**
 * 全屏视频广告对象。
 */
public interface LGFullScreenVideoAd extends LGBaseAd {

    /**
     * 展示全屏视频广告。
     *
     * @param activity 展示全屏广告的activity
     */
    @MainThread
    void showFullScreenVideoAd(Activity activity);

    /**
     * Reports how the user can interact with this ad; callers can branch on the result before
     * showing it, for example to decide whether a download bar makes sense.
     */
    InteractionType getInteractionType();

    /**
     * 广告的互动类型回调接口。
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

        // 广告视频被跳过
        void onSkippedVideo();
    }

    /**
     * 设置广告的互动类型回调接口。
     *
     * @param callback 广告互动类型的回调类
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
