/*
 * Mutable request configuration shared by the ad-type DTOs: public fields with defaults that
 * callers overwrite before a request.
 */
package com.ss.union.sdk.ad.dto;

import android.content.Context;

public class LGBaseConfigAdDTO {
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    public Context context;

    /**
     * Each ad type carries a numeric code, which getType returns.
     */
    public enum Type {
        TYPE_BANNER(1),
        TYPE_FULL_SCREEN_VIDEO(8),
        TYPE_REWARD_VIDEO(7)
        ;
        int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public String codeID;

    public boolean supDeekLink = true;

    /**
     * Defaults to a single ad per request.
     */
    public int requestAdCount = 1;

    /**
     * Defaults to horizontal, value 2.
     */
    public int videoPlayOrientation = LGBaseConfigAdDTO.ORIENTATION_HORIZONTAL;

    public static class ExpectedImageSize {
        public int height;
        public int width;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Stays null unless set; subclasses supply DEFAULT_EXPECTED_IMAGE_SIZE constants.
     */
    public ExpectedImageSize expectedImageSize;
}
