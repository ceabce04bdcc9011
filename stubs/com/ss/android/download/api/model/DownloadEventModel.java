// Stand-in for the downloader library: one event of a download.
package com.ss.android.download.api.model;

import org.json.JSONObject;

public class DownloadEventModel {
    private final String tag;
    private final String label;
    private final long adId;
    private final long extValue;
    private final JSONObject extJson;

    public DownloadEventModel(String tag, String label, long adId, long extValue, JSONObject extJson) {
        this.tag = tag;
        this.label = label;
        this.adId = adId;
        this.extValue = extValue;
        this.extJson = extJson;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    /** The download model's id. */
    public long getAdId() {
        return adId;
    }

    /** The download model's extra value. */
    public long getExtValue() {
        return extValue;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    @Override
    public String toString() {
        return "DownloadEventModel{tag=" + tag + ", label=" + label + ", adId=" + adId + ", extValue=" + extValue
                + ", extJson=" + extJson + "}";
    }
}
