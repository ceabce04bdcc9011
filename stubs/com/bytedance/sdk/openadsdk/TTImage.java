// Stand-in for the ad SDK: the size of one of an ad's images.
package com.bytedance.sdk.openadsdk;

public class TTImage {
    private final int width;
    private final int height;

    TTImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
