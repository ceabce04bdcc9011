package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.AppConstant;

/**
 * Builds the SDK's endpoints. The base URL is read from the system property
 * {@link #BASE_URL_PROPERTY}, so a run can point the SDK at another service; without it the
 * service's own host is used.
 */
public class ApiUrls {
    public static final String BASE_URL_PROPERTY = "gamesdk.api.base";

    protected static String buildUrl(String path) {
        // Read on every call. The path is appended as is, so it must bring its own leading slash.
        return System.getProperty(BASE_URL_PROPERTY, "https://" + AppConstant.API_HOST_API) + path;
    }
}
