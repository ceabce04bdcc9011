/*
 * Builds a read-only settings object for the SDK. Callers fill a Builder through chained setters,
 * then build() hands the builder to the private constructor, which copies every builder field into
 * a new LGConfig that exposes them only through getters. The builder keeps defaults for values
 * never set, and three setters reject blank strings at call time. build() does not check that any
 * setter was called, so String fields left unset come out null.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.StringUtils;

public final class LGConfig {

    /**
     * Set only through Builder.appID, which rejects null or empty input; stays null if that setter
     * was never called.
     */
    private final String appID;

    /**
     * Filled from the builder's mChannel setter, which applies the same blank check as appID; null
     * if never set.
     */
    private final String ap_channel;

    /**
     * App name
     */
    private final String ad_appName;

    /**
     * Whether the app is distributed in paid mode
     */
    private boolean ad_paid;

    /**
     * App user's gender
     */
    private int ad_gender;

    /**
     * App user's age
     */
    private int ad_age;

    /**
     * Keyword tags
     */
    private String ad_keywords;

    /**
     * Extra data
     */
    private String ad_data;

    /**
     * Title bar theme, 0 by default
     */
    private int ad_titleBarTheme;

    /**
     * Whether notifications may be shown, true by default
     */
    private boolean ad_allowShowNotify;

    /**
     * Debug switch
     */
    private boolean ad_isDebug;

    /**
     * Whether pages may be shown while the screen is locked
     */
    private boolean ad_allowShowPageWhenScreenLock;

    /**
     * Network types on which downloads may start directly
     */
    private int[] ad_directDownloadNetworkType;

    /**
     * Whether to use a TextureView
     */
    private boolean ad_isUseTextureView;

    /**
     * whether support multi process
     *
     */
    private boolean ad_isSupportMultiProcess;

    /**
     * A/B test version.
     */
    private String ap_abTest_version;

    /**
     * Defaults to true in the builder, unlike most of the other flags, which default to false.
     */
    private boolean ap_enablePlay;

    public String getAppID() {
        return appID;
    }

    public boolean isAp_enablePlay() {
        return ap_enablePlay;
    }

    public String getAp_abTest_version() {
        return ap_abTest_version;
    }

    public String getAp_channel() {
        return ap_channel;
    }

    public String getAd_appName() {
        return ad_appName;
    }

    public boolean isAd_paid() {
        return ad_paid;
    }

    public int getAd_gender() {
        return ad_gender;
    }

    public int getAd_age() {
        return ad_age;
    }

    public String getAd_keywords() {
        return ad_keywords;
    }

    public String getAd_data() {
        return ad_data;
    }

    public int getAd_titleBarTheme() {
        return ad_titleBarTheme;
    }

    public boolean isAd_allowShowNotify() {
        return ad_allowShowNotify;
    }

    public boolean isAd_isDebug() {
        return ad_isDebug;
    }

    public boolean isAd_allowShowPageWhenScreenLock() {
        return ad_allowShowPageWhenScreenLock;
    }

    /**
     * Returns the very array the builder stored, so edits a caller makes to it are seen by every
     * later read; null when directDownloadNetworkType was never called.
     */
    public int[] getAd_directDownloadNetworkType() {
        return ad_directDownloadNetworkType;
    }

    public boolean isAd_isUseTextureView() {
        return ad_isUseTextureView;
    }

    public boolean isAd_isSupportMultiProcess() {
        return ad_isSupportMultiProcess;
    }

    /**
     * Only build() calls this, so each instance holds the builder's values at that moment; later
     * builder calls don't change it, except through the shared network-type array.
     */
    private LGConfig(Builder builder) {
        this.ap_channel = builder.mChannel;
        this.ad_appName = builder.mAppName;
        this.ad_paid = builder.mIsPaid;
        this.ad_gender = builder.mGender;
        this.ad_age = builder.mAge;
        this.ad_keywords = builder.mKeywords;
        this.ad_data = builder.mData;
        this.ad_titleBarTheme = builder.mTitleBarTheme;
        this.ad_allowShowNotify = builder.mAllowShowNotify;
        this.ad_allowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        this.ad_isDebug = builder.mIsDebug;
        this.ad_directDownloadNetworkType = builder.mDirectDownloadNetworkType;
        this.ad_isUseTextureView = builder.mIsUseTextureView;
        this.ad_isSupportMultiProcess = builder.mIsSupportMultiProcess;
        this.ap_abTest_version = builder.abTestVersion;
        this.ap_enablePlay = builder.mEnablePlay;
        this.appID = builder.appID;
    }

    /**
     * Fluent builder: each setter stores its argument and returns this, so calls chain in any
     * order and a repeated call overwrites the earlier value.
     */
    public static final class Builder {
        /**
         * Builder的属性
         */
        private boolean mIsPaid = false;
        private int mGender = 0;
        private int mTitleBarTheme = 0;
        /**
         * The only true default among the first group of flags; callers must pass false to turn
         * notifications off.
         */
        private boolean mAllowShowNotify = true;
        private boolean mIsDebug = false;
        private boolean mAllowShowPageWhenScreenLock = false;
        /**
         * Null until directDownloadNetworkType is called; a call with no arguments stores an empty
         * array instead.
         */
        private int[] mDirectDownloadNetworkType;
        private boolean mIsUseTextureView = false;
        private boolean mIsSupportMultiProcess = false;

        private String mChannel;
        private String mAppName;
        private String abTestVersion;
        /**
         * Has no initializer, so like the other ints it starts at 0.
         */
        private int mAge;
        private String mKeywords;
        private String mData;
        private boolean mEnablePlay = true;

        private String appID;

        public Builder() {
        }

        public Builder enablePlay(boolean enablePlay) {
            mEnablePlay = enablePlay;
            return this;
        }

        public Builder abTestVersion(String abTestVersion) {
            this.abTestVersion = abTestVersion;
            return this;
        }

        /**
         * Throws NullPointerException, even for an empty string, when StringUtils.isEmpty matches,
         * and the field keeps its previous value. Example: appID("a1") then appID("") leaves appID
         * as "a1", but the exception ends the chain before build().
         */
        public Builder appID(String appID) {
            if (StringUtils.isEmpty(appID)) {
                throw new NullPointerException("appID is null or is empty ");
            }
            this.appID = appID;
            return this;
        }

        /**
         * Despite its name, this setter fills the config's ap_channel and rejects blank input the
         * same way appID does.
         */
        public Builder mChannel(String channelId) {
            if (StringUtils.isEmpty(channelId)) {
                throw new NullPointerException("channel is null or is empty ");
            }

            this.mChannel = channelId;
            return this;
        }

        /**
         * Same blank check; the value ends up in ad_appName.
         */
        public Builder appName(String appName) {
            if (StringUtils.isEmpty(appName)) {
                throw new NullPointerException("appName is null or is empty ");
            }

            this.mAppName = appName;
            return this;
        }

        public Builder paid(boolean isPaid) {
            this.mIsPaid = isPaid;
            return this;
        }

        /**
         * No range check: any int is stored, including negatives, and the same holds for age and
         * titleBarTheme.
         */
        public Builder gender(int userGender) {
            this.mGender = userGender;
            return this;
        }

        public Builder age(int age) {
            this.mAge = age;
            return this;
        }

        public Builder keywords(String keywords) {
            this.mKeywords = keywords;
            return this;
        }

        public Builder data(String data) {
            this.mData = data;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            this.mTitleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean isAllowShowNotify) {
            this.mAllowShowNotify = isAllowShowNotify;
            return this;
        }
        public Builder debug(boolean isDebug) {
            this.mIsDebug = isDebug;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            this.mAllowShowPageWhenScreenLock = allowShowPageWhenScreenLock;
            return this;
        }


        /**
         * Varargs: directDownloadNetworkType(1, 2) stores a new two-element array, while passing
         * an existing int[] stores that array itself, so the caller's later edits show through the
         * built config.
         */
        public Builder directDownloadNetworkType(int... networkType) {
            this.mDirectDownloadNetworkType = networkType;
            return this;
        }

        public Builder useTextureView(boolean isUseTextureView) {
            this.mIsUseTextureView = isUseTextureView;
            return this;
        }


        public Builder supportMultiProcess(boolean supportMultiProcess) {
            mIsSupportMultiProcess = supportMultiProcess;
            return this;
        }





        /**
         * Can be called more than once; each call yields a separate LGConfig with the builder's
         * current values.
         */
        public LGConfig build() {
            return new LGConfig(this);
        }

    }
}
