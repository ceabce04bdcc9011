/*
 * Wraps a full-screen video ad from the ad SDK behind the LGFullScreenVideoAd interface and passes
 * calls in and events out unchanged. Each callback setter installs an anonymous ad SDK listener
 * that forwards every event to the matching method of the caller's callback. Showing the ad and
 * toggling the download bar go straight to the wrapped ad. The constructor is package-private, and
 * LGAdManagerImpl creates instances when a load succeeds.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;

/**
 * Adapts a TTFullScreenVideoAd to LGFullScreenVideoAd, in the manner of RewardVideoAdWrapper.
 */
public class FullScreenVideoAdWrapper implements LGFullScreenVideoAd {
    /**
     * getInteractionType and setDownloadCallback allow for a null ad; the other methods call it
     * directly.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Package-private, so outside code receives instances only from the adapter package.
     */
    FullScreenVideoAdWrapper(TTFullScreenVideoAd fullScreenVideoAd) {
        this.fullScreenVideoAd = fullScreenVideoAd;
    }

    @Override
    public void setInteractionCallback(final InteractionCallback callback) {
        // The callback is called without a null check, so it must be non-null before the ad fires
        // any event.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
            public void onSkippedVideo() {
                callback.onSkippedVideo();
            }
        });
    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        // With a null ad or a null callback nothing is registered, and download events simply go
        // unreported.
        if (fullScreenVideoAd != null && downloadCallback != null) {
            fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloadCallback.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    // Byte counts and names are passed through as the ad SDK reports them, with no
                    // scaling.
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

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        // A null ad gives UNKNOWN instead of an exception.
        if (fullScreenVideoAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        // The ad SDK's raw interaction code is turned into the SDK's own enum by
        // InteractionType.getType.
        return LGBaseAd.InteractionType.getType(fullScreenVideoAd.getInteractionType());
    }

    /**
     * Must run on the main thread, because the ad SDK opens its full-screen UI from the given
     * activity.
     */
    @MainThread
    @Override
    public void showFullScreenVideoAd(Activity activity) {
        // Logged at DEBUG with a module prefix, so the line appears only when Logger's level is
        // DEBUG or lower.
        Logger.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        // Only forwards the flag; the wrapped ad decides how the bar is shown.
        fullScreenVideoAd.setShowDownLoadBar(show);
    }
}
