/*
 * Static endpoint URLs for the SDK's server calls. Each is computed once at class load by passing
 * a path under /game_sdk to buildUrl, which this class inherits from ApiUrls.
 */
package com.ss.union.login.sdk;

import com.ss.union.gamecommon.util.ApiUrls;

public class SdkPaths extends ApiUrls {
    public static final String crossRecommendPath = buildUrl("/game_sdk/cross_recommend");
    public static final String configPath = buildUrl("/game_sdk/config");
    public static final String logPath = buildUrl("/game_sdk/log/");
    public static final String errorLogPath = buildUrl("/game_sdk/log/error");
    public static final String lightGameNoticesPath = buildUrl("/game_sdk/light_game_notices");
    public static final String lightGameInitParamPath = buildUrl("/game_sdk/light_game_init_param");
}
