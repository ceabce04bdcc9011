/*
 * Exposes the width and height of an ad SDK image, read from the wrapped TTImage on each call.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 广告图片。
 */
public class LGImage {
    private TTImage ttImage;

    public LGImage(TTImage ttImage) {
        this.ttImage = ttImage;
    }

    public int getWidth() {
        return ttImage.getWidth();
    }

    public int getHeight() {
        return ttImage.getHeight();
    }
}
