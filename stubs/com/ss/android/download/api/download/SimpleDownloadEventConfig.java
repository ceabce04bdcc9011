// Stand-in for the downloader library: the event names an action reports under.
package com.ss.android.download.api.download;

public class SimpleDownloadEventConfig implements DownloadEventConfig {
    private String clickButtonTag;
    private String clickStartLabel;
    private String downloadFailedLabel;
    private boolean enableClickEvent;
    private boolean enableCompletedEvent;

    @Override
    public String getClickButtonTag() {
        return clickButtonTag;
    }

    @Override
    public String getClickStartLabel() {
        return clickStartLabel;
    }

    @Override
    public String getDownloadFailedLabel() {
        return downloadFailedLabel;
    }

    @Override
    public boolean isEnableClickEvent() {
        return enableClickEvent;
    }

    @Override
    public boolean isEnableCompletedEvent() {
        return enableCompletedEvent;
    }

    /** Pause, continue, install and open have no events here: this downloader only fetches. */
    public static class Builder {
        private final SimpleDownloadEventConfig config = new SimpleDownloadEventConfig();

        public Builder setClickButtonTag(String tag) {
            config.clickButtonTag = tag;
            return this;
        }

        public Builder setClickStartLabel(String label) {
            config.clickStartLabel = label;
            return this;
        }

        public Builder setClickPauseLabel(String label) {
            return this;
        }

        public Builder setClickContinueLabel(String label) {
            return this;
        }

        public Builder setClickInstallLabel(String label) {
            return this;
        }

        public Builder setOpenLabel(String label) {
            return this;
        }

        public Builder setDownloadFailedLabel(String label) {
            config.downloadFailedLabel = label;
            return this;
        }

        public Builder setIsEnableClickEvent(boolean enable) {
            config.enableClickEvent = enable;
            return this;
        }

        public Builder setIsEnableCompletedEvent(boolean enable) {
            config.enableCompletedEvent = enable;
            return this;
        }

        public Builder setIsEnableNoChargeClickEvent(boolean enable) {
            return this;
        }

        public SimpleDownloadEventConfig build() {
            return config;
        }
    }
}
