// Stand-in for the downloader library: a download built field by field.
package com.ss.android.download.api.download;

public class SimpleDownloadModel implements DownloadModel {
    private long id;
    private String downloadUrl;
    private String packageName;
    private String name;
    private long extraValue;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getExtraValue() {
        return extraValue;
    }

    public static class Builder {
        private final SimpleDownloadModel model = new SimpleDownloadModel();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        /** The version is shown by an installer; this downloader only fetches. */
        public Builder setVersionName(String versionName) {
            return this;
        }

        public Builder setDownloadUrl(String url) {
            model.downloadUrl = url;
            return this;
        }

        public Builder setPackagName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        public Builder setName(String name) {
            model.name = name;
            return this;
        }

        public Builder setExtraValue(long extraValue) {
            model.extraValue = extraValue;
            return this;
        }

        public DownloadModel build() {
            return model;
        }
    }
}
