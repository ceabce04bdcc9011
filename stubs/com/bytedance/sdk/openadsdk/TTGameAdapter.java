// Stand-in for the ad SDK's game adapter: keeps the device id that the analytics side hands it.
package com.bytedance.sdk.openadsdk;

public final class TTGameAdapter {
    public static volatile String did;

    private TTGameAdapter() {
    }

    public static void setDid(String deviceId) {
        did = deviceId;
    }
}
