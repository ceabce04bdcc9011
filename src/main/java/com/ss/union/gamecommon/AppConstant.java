/*
 * Shared constants: host names for the SDK's service endpoints, field keys and status words used
 * with responses, and the SDK version number.
 */
package com.ss.union.gamecommon;

public class AppConstant {

    public static final String API_HOST_API = "isub.sdk-service.example";

    public static final String API_HOST_FEED = "m.feed-service.example";

    public static final String API_HOST_I = "ib.sdk-service.example";

    public static final String API_HOST_IS = "i.sdk-service.example";

    public static final String API_HOST_OPEN = "open.sdk-service.example";

    public static final String API_HOST_SRV = "ichannel.sdk-service.example";


    public static final String KEY_LOG_ID = "logid";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_SUCCESS = "success";

    /**
     * A compile-time int constant, so classes that read it inline the value and must be recompiled
     * when it changes.
     */
    public static final int SDK_VERSION = 133;
}
