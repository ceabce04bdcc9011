/*
 * Full-screen video configuration, whose default expected image size is 1080 wide by 1920 high.
 */
package com.ss.union.sdk.ad.dto;

public class LGFullScreenVideoAdDTO extends LGBaseConfigAdDTO {
    public static ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(1080, 1920);
}
