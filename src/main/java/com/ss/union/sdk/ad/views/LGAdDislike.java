/*
 * Thin wrapper that hides the ad library's dislike object behind the SDK's own types. Showing the
 * dialog is delegated directly, and setDislikeInteractionCallback adapts the library's callback so
 * each selection or cancel reaches the caller's InteractionCallback unchanged.
 */
package com.ss.union.sdk.ad.views;

import com.bytedance.sdk.openadsdk.TTAdDislike;

/**
 * 广告侧用于管理对广告的“关闭”操作类。
 */
public class LGAdDislike {
    /**
     * The wrapped library object; every method here delegates to it.
     */
    private TTAdDislike ttAdDislike;

    public LGAdDislike(TTAdDislike ttAdDislike) {
        this.ttAdDislike = ttAdDislike;
    }

    /**
     * 展示不感兴趣弹窗。
     */
    public void showDislikeDialog() {
        ttAdDislike.showDislikeDialog();
    }

    /**
     * 设置不感兴趣操作的回调接口。
     *
     * @param dislikeInteractionCallback 选择或取消的回调
     */
    public void setDislikeInteractionCallback(final InteractionCallback dislikeInteractionCallback) {
        // An anonymous adapter is registered so callers depend only on this class's
        // InteractionCallback.
        ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                dislikeInteractionCallback.onSelected(position, value);
            }

            @Override
            public void onCancel() {
                dislikeInteractionCallback.onCancel();
            }
        });
    }

    public interface InteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
