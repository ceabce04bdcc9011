/*
 * Adapts a TTRewardVideoAd to the LGRewardVideoAd interface. Caller callbacks are wrapped in SDK
 * listeners that forward every event with its arguments unchanged, and showing or toggling the
 * download bar goes straight to the wrapped ad.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

public class RewardVideoAdWrapper implements LGRewardVideoAd {
    /**
     * The wrapped ad, set by the constructor; only getInteractionType and setDownloadCallback
     * check it for null.
     */
    private TTRewardVideoAd rewardVideoAd;

    RewardVideoAdWrapper(TTRewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    /**
     * Both the wrapped ad and the callback must be non-null here, because neither is checked
     * before use. The anonymous listener maps each of the six reward-video events one-to-one onto
     * the caller's callback.
     */
    @Override
    public void setInteractionCallback(final InteractionCallback callback) {
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                callback.onVideoError();
            }

            // The verification flag, amount and name reach the caller exactly as the SDK reports
            // them.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }
        });
    }

    /**
     * Installs a download bridge only when both the ad and the callback exist, forwarding each of
     * the six events unchanged.
     */
    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        if (rewardVideoAd != null && downloadCallback != null) {
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloadCallback.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    downloadCallback.onInstalled(fileName, appName);
                }
            });
        }
    }

    /**
     * Falls back to UNKNOWN when no ad is wrapped; otherwise the SDK's int is mapped through
     * getType.
     */
    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (rewardVideoAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        return LGBaseAd.InteractionType.getType(rewardVideoAd.getInteractionType());
    }

    /**
     * Annotated for the main thread; the call is logged, then passed to the wrapped ad, which must
     * be non-null.
     */
    @MainThread
    @Override
    public void showRewardVideoAd(Activity activity) {
        Logger.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        rewardVideoAd.setShowDownLoadBar(show);
    }
}
