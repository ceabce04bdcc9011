package com.ss.union.sdk.ad.type;

/**
 * 广告对象的公共父类型。
 */
public interface LGBaseAd {

    /**
     * How the user reaches the advertiser; getType maps the ad SDK's code, UNKNOWN for any other.
     */
    enum InteractionType {
        LANDING_PAGE(1),
        DOWNLOAD(2),
        UNKNOWN(-1);

        private final int type;

        InteractionType(int type) {
            this.type = type;
        }

        /**
         * A code with no matching constant, including -1, yields UNKNOWN, so callers never get
         * null.
         */
        public static InteractionType getType(int type) {
            for (InteractionType interactionType : values()) {
                if (interactionType.type == type) {
                    return interactionType;
                }
            }
            return UNKNOWN;
        }
    }
}
