// Stand-in for the ad SDK: the settings handed to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId, appName, data, keywords;
    private boolean paid, supportMultiProcess, useTextureView, debug, allowShowPageWhenScreenLock, allowShowNotify;
    private int gender, titleBarTheme;
    private int[] directDownloadNetworkType;
    private TTDownloadEventLogger downloadEventLogger;
    private String[] needClearTaskReset;

    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
        downloadEventLogger = logger;
    }

    public void setNeedClearTaskReset(String[] models) {
        needClearTaskReset = models;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder paid(boolean paid) { config.paid = paid; return this; }
        public Builder supportMultiProcess(boolean supportMultiProcess) { config.supportMultiProcess = supportMultiProcess; return this; }
        public Builder useTextureView(boolean useTextureView) { config.useTextureView = useTextureView; return this; }
        public Builder debug(boolean debug) { config.debug = debug; return this; }
        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) { config.allowShowPageWhenScreenLock = allowShowPageWhenScreenLock; return this; }
        public Builder allowShowNotify(boolean allowShowNotify) { config.allowShowNotify = allowShowNotify; return this; }
        public Builder gender(int gender) { config.gender = gender; return this; }
        public Builder titleBarTheme(int theme) { config.titleBarTheme = theme; return this; }
        public Builder data(String data) { config.data = data; return this; }
        public Builder keywords(String keywords) { config.keywords = keywords; return this; }
        public Builder directDownloadNetworkType(int... types) { config.directDownloadNetworkType = types; return this; }

        public TTAdConfig build() {
            return config;
        }
    }
}
