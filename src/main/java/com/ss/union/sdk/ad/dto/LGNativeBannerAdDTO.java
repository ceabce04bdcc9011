/*
 * Native banner configuration, defaulting to the banner type and a 600 by 257 expected image size.
 */
package com.ss.union.sdk.ad.dto;

public class LGNativeBannerAdDTO extends LGBaseConfigAdDTO {
    public static ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(600, 257);
    public Type nativeAdType = Type.TYPE_BANNER;
}
