/*
 * Reward video configuration, adding user identity, reward amount and name, plus an extra string.
 */
package com.ss.union.sdk.ad.dto;

public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {
    /**
     * Static and not final, so this is one shared instance, and changing its fields affects every
     * use.
     */
    public static ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(1080, 1920);
    public String userID;
    public int rewardAmount;
    public String extra;
    public String rewardName;
}
