package com.ss.union.game.sdk;

import android.content.Context;

import com.ss.union.gamecommon.AdHost;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.sdk.article.base.AbstractSdk;

import java.util.List;

/**
 * The SDK's one context. Each init builds it anew; the remote configuration (record switch,
 * notices, cross promotions) is fetched once per init on a background thread.
 */
public class GameSdkContext extends AbstractSdk implements AdHost {
    private static final String TAG = "GameSdkContext";

    private static volatile GameSdkContext instance;

    private final LGConfig config;
    private String deviceId;

    public static void init(Context context, LGConfig config) {
        GameSdkContext sdk = new GameSdkContext(context, config);
        instance = sdk;
        ScreenRecordConfig.getInstance(context);
        AppLogManager.setAdHost(sdk);
        sdk.fetchRemoteConfigAsync();
    }

    public static GameSdkContext getInstance() {
        return instance;
    }

    private GameSdkContext(Context context, LGConfig config) {
        super(context, config);
        this.config = config;
    }

    private void fetchRemoteConfigAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchRecordSwitch();
                fetchNotices();
                fetchCrossPromotions();
            }
        }, TAG).start();
    }

    private void fetchRecordSwitch() {
        // TODO(core): SdkPaths.configPath -> ScreenRecordSwitch.parseOption -> ScreenRecordConfig
    }

    private void fetchNotices() {
        // TODO(announcements): SdkPaths.lightGameNoticesPath -> AnnounceInfo list -> MobileActivity.startAnnounce
    }

    private void fetchCrossPromotions() {
        // TODO(cross-promotion): SdkPaths.crossRecommendPath -> PromotionItem list -> LogDatabase, video downloads
    }

    @Override
    public void onIdChanged(String id) {
        deviceId = id;
    }

    @Override
    public String getDeviceId() {
        return deviceId != null ? deviceId : super.getDeviceId();
    }

    @Override
    public String getAppName() {
        return config.getAd_appName();
    }

    /*
     * AdHost: AppLogManager.fillPackageInfo reads the user id as the app version and the type as
     * its version code.
     */

    @Override
    public void onItemsLoaded(List<DataItem> data, boolean hasMore) {
        // Nothing in the SDK pages data items through its host.
    }

    @Override
    public Context getContext() {
        return getAppContext();
    }

    @Override
    public String getUserId() {
        return getAppVersionName();
    }

    @Override
    public String getChannel() {
        return config.getAp_channel();
    }

    @Override
    public int getType() {
        return getVersionCode();
    }
}
