// Stand-in for the ad SDK: what one ad request asks for.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId, userID, rewardName, mediaExtra;
    /**
     * The deep-link flag, orientation, user id, media extra and native type are stored but have no
     * getters here, so nothing can read them back.
     */
    private boolean supportDeepLink;
    private int imgAcceptedWidth, imgAcceptedHeight, rewardAmount, orientation, nativeAdType;
    private int adCount = 1;

    public String getCodeId() {
        return codeId;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setSupportDeepLink(boolean supportDeepLink) { slot.supportDeepLink = supportDeepLink; return this; }
        public Builder setImageAcceptedSize(int width, int height) { slot.imgAcceptedWidth = width; slot.imgAcceptedHeight = height; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public Builder setUserID(String userID) { slot.userID = userID; return this; }
        public Builder setRewardName(String name) { slot.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { slot.rewardAmount = amount; return this; }
        public Builder setMediaExtra(String extra) { slot.mediaExtra = extra; return this; }
        public Builder setNativeAdType(int type) { slot.nativeAdType = type; return this; }

        public AdSlot build() {
            return slot;
        }
    }
}
