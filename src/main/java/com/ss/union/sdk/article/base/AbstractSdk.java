/*
 * Builds the SDK's shared runtime state when a subclass is constructed. The constructor reads the
 * stored app ID string from shared preferences, or from the config if none is stored, decrypts it
 * and reads four IDs from the resulting JSON. It then runs core setup and finally initialises the
 * third party SDKs, which read those IDs. Core setup records the debug flag, version and device
 * ID. Unless the ROM is restricted, it also installs cookies, creates the AppData singleton and
 * pushes IDs to EventTracker. Each stage catches its own exceptions, so construction finishes even
 * when the IDs stay null.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.base.ActivityHooks;
import com.ss.union.gamecommon.cookie.CookieHandlerAdapter;
import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.gamecommon.util.AppEnvironment;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.RomUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.CryptoUtils;
import com.ss.union.login.sdk.SdkPaths;
import com.ss.union.sdk.article.base.launcher.ArticleOpener;
import com.ss.union.sdk.common.CommonSdk;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.download.DownloadManager;
import com.ss.union.sdk.service.DownloadVideoService;

import java.io.File;
import java.net.CookieHandler;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractSdk implements ActivityHooks.ContextListener, AppData.IdChangeListener, CommonSdk {

	/**
	 * Holds the dy_appID value from the decrypted JSON: an empty string if the key is absent, and
	 * null if decryption or parsing failed.
	 */
	public String getDouyinAppId() {
        return douyinAppId;
    }

	/**
	 * Returns the JSON's appID entry, not the raw encrypted string kept in preferences.
	 */
	public String getAppId() {
		return appId;
	}

	/*
	 * Values
	 */
	private final Context appContext;
	/**
	 * Opened once in the constructor and only read there for the APP_ID key.
	 */
	private final SharedPreferences preferences;
	private String douyinAppId; // Client key of mobile application registered for access
	private String adAppId; // appId for ads
	private String apAppId; //appId for tea
	private String appId;
	private String abTestVersion;
	private String channel;

	private String appVersionName;

	/**
	 * Stays -1 until initVersionInfo runs, and is set to 1 if the package lookup fails.
	 */
	private int versionCode = -1;

	private String deviceId;

	/**
	 * The order matters: the IDs must be parsed before initCore calls syncCommonData and before
	 * initThirdPartySdk, because both read the fields.
	 */
	protected AbstractSdk(Context context, LGConfig config) {
		if(config.isAd_isDebug()){
			Logger.setLevel(Log.VERBOSE);
		}
		appContext = context.getApplicationContext();
		preferences = appContext.getSharedPreferences(LOG_FILE_NAME, Context.MODE_PRIVATE);

		try {
			// A stored value takes precedence; the config's app ID is used only when the
			// preference is missing or empty.
			String appId = preferences.getString(APP_ID, "");
			if (StringUtils.isEmpty(appId)) {
				appId = config.getAppID();
			}
			// Receives the still encrypted string together with the init parameter path.
			DownloadVideoService.startAppIdUpdate(appContext ,SdkPaths.lightGameInitParamPath, appId );
			String appIdJson = CryptoUtils.decrypt(appId);
			Logger.log(TAG, "local appid json：" + appIdJson);
			JSONObject appIdBean = new JSONObject(appIdJson);
			// optString yields an empty string for a missing key, so each ID field is null only
			// when an exception skips these lines.
			douyinAppId = appIdBean.optString(LG_APP_ID_DY);
			adAppId = appIdBean.optString(LG_APP_ID_AD);
			apAppId = appIdBean.optString(LG_APP_ID_AP);
			AbstractSdk.this.appId= appIdBean.optString(LG_APP_ID);
		} catch (Exception e) {
			// Any failure above leaves all four ID fields null, and construction continues with
			// them.
			e.printStackTrace();
		}
        // Read outside the try, so these are set even when ID parsing fails.
        abTestVersion = config.getAp_abTest_version();
		channel = config.getAp_channel();

		ResourceUtils.init(context);
		AppEnvironment.init(context);
		initCore(context);
		initThirdPartySdk(config);
	}

    /**
     * All three steps share one try, so an exception from the TikTok init skips both the ad and
     * tea agent setup.
     */
    private void initThirdPartySdk(LGConfig config) {
        try {
            Logger.log(TAG, "initThirdPartSDK()");
            TikTokOpenApiFactory.init(new BDOpenConfig(douyinAppId));
            initTtAdConfig(config);
            initTeaAgent(config);
            Logger.log(TAG, "initThirdPartSDK() -- done");
        } catch (Exception e) {
            Logger.log(TAG, "AdsSdk: init " + Log.getStackTraceString(e));
        }
    }

    private static final String TAG = "LightGameLog";
    /**
     * Builds the ad SDK config from LGConfig and the parsed adAppId, then initialises the ad SDK
     * with the application context.
     */
    private void initTtAdConfig(LGConfig config) {
        try {
            TTAdConfig.Builder ttAdConfigBuilder = new TTAdConfig.Builder();
            ttAdConfigBuilder.appId(adAppId)
                    .appName(config.getAd_appName())
                    .paid(config.isAd_paid())
                    .supportMultiProcess(config.isAd_isSupportMultiProcess())
                    .useTextureView(config.isAd_isUseTextureView())
                    .debug(config.isAd_isDebug())
                    .allowShowPageWhenScreenLock(config.isAd_allowShowPageWhenScreenLock())
                    .allowShowNotify(config.isAd_allowShowNotify())
                    .gender(config.getAd_gender())
                    .titleBarTheme(config.getAd_titleBarTheme())
            ;
            // Optional fields are set only when present, so the builder's defaults apply
            // otherwise.
            if(!StringUtils.isEmpty(config.getAd_data())){
                ttAdConfigBuilder.data(config.getAd_data());
            }
            if(!StringUtils.isEmpty(config.getAd_keywords())){
                ttAdConfigBuilder.keywords(config.getAd_keywords());
            }
            // A null or zero-length network type array leaves the builder's default in place.
            if(config.getAd_directDownloadNetworkType() != null && config.getAd_directDownloadNetworkType().length > 0){
                ttAdConfigBuilder.directDownloadNetworkType(config.getAd_directDownloadNetworkType());
            }

            final TTAdConfig ttAdConfig = ttAdConfigBuilder.build();
            // The download manager receives the built config before TTAdSdk.init is called with
            // it.
            DownloadManager.getInstance(appContext).configureAdEventLogger(ttAdConfig);
            TTAdSdk.init(appContext, ttAdConfig);
            Logger.log(TAG, "initTTAdConfig()");
        } catch (Exception e) {
            Logger.log(TAG, "initTTAdConfig() exception:" + Log.getStackTraceString(e));
        }
    }

    private void initTeaAgent(LGConfig config) {
        try {
            // Built from apAppId and channel, so both values must be assigned before this runs.
            com.bytedance.applog.b_2 appConfig = new com.bytedance.applog.b_2(apAppId, channel);
            appConfig.a(config.isAp_enablePlay());
            com.bytedance.applog.a_2.a(appContext, appConfig);
            Logger.log(TAG, "initTeaAgent()");
        } catch (Exception e) {
            Logger.log(TAG, "initTeaAgent() Exception" + Log.getStackTraceString(e));
        }
    }

	/**
	 * The first three steps always run. On a restricted ROM the rest is skipped, so AppData is
	 * never set and any later AppData.getInstance call throws IllegalStateException.
	 */
	private void initCore(Context context) {
		
		initDebugFlag(context);
		initVersionInfo(context);
		initDeviceId(context);
		
		if (RomUtils.isRestricted(context))
		    return;

		initCookies(context);
		
		// Must come before addListener and syncCommonData, because getInstance throws until an
		// instance is set.
		AppData.setInstance(createAppData());
		AppData.getInstance().addListener(this);
		syncCommonData();
		ArticleOpener.setAppContext(context.getApplicationContext());
		NetworkUtils.register(this);

		// FROYO is API 8, so HTTP keep-alive is turned off only on releases older than that.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			System.setProperty("http.keepAlive", "false");
		
		// Runs last so that EventTracker already holds the IDs and AppData when AppData.initialize
		// calls EventTracker.init.
		onAttach(context);
	}

	/**
	 * Makes java.net connections share the WebView cookie store by installing an adapter around
	 * CookieManager as the process-wide default CookieHandler.
	 */
	private void initCookies(Context context) {
		// On older Android releases, CookieSyncManager must exist before CookieManager is used.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		CookieHandler.setDefault(new CookieHandlerAdapter(cookieManager));
	}

	private void syncCommonData() {
        EventTracker.setAdAppId(adAppId);
        EventTracker.setDouyinAppId(douyinAppId);
        EventTracker.setAbTestVersion(abTestVersion);
        EventTracker.setChannel(channel);

		EventTracker.setCommonSdk(this);
		ActivityHooks.setListener(this);
		EventTracker.setAppData(AppData.getInstance());
	}

	/**
	 * getDeviceId can throw without phone permission; the exception is swallowed and a null result
	 * becomes an empty string, so deviceId is never null afterwards.
	 */
	private void initDeviceId(Context context) {
		try {
		    TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        deviceId = (null == telephoneManager) ? "" : telephoneManager.getDeviceId();
			Log.d(getClass().getSimpleName(), "initIMEI: deviceID==" + deviceId);
		} catch (Exception e) {
		}
		if (deviceId == null)
			deviceId = "";
	}

	/**
	 * On success both values come from the package's own PackageInfo; otherwise the fixed values
	 * "-1" and 1 are used.
	 */
	private void initVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (info != null) {
				this.appVersionName = info.versionName;
				this.versionCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			appVersionName = "-1";
			versionCode = 1;
		}
	}

	/**
	 * Debug holds when AppEnvironment reports it or a marker file exists. For package com.example
	 * the marker path is <external storage>/Android/data/com.example/cache/debug.flag. An
	 * exception counts as not debug, and the log level is only ever raised here.
	 */
	private void initDebugFlag(Context context) {
		boolean isDebug = false;

		if (AppEnvironment.getInstance().isDebug()) {
			isDebug = true;
		} else {
			try {
				String packageName = context.getPackageName();
				StringBuilder sb = new StringBuilder(64);
				sb.append(Environment.getExternalStorageDirectory().getPath());
				sb.append("/Android/data/");
				sb.append(packageName);

				sb.append("/cache/");
				String cacheDir = sb.toString();

				StringBuilder flagFilePath = new StringBuilder();
				flagFilePath.append(cacheDir);
				flagFilePath.append("debug.flag");
				isDebug = (new File(flagFilePath.toString())).exists();
			} catch (Exception e) {
			}
		}

		if (isDebug) {
			Logger.setLevel(Log.VERBOSE);
		}
	}

	/**
	 * Subclasses can override this to supply their own AppData; initCore installs whatever it
	 * returns as the singleton.
	 */
	protected AppData createAppData() {
		return new AppData(this);
	}

	public int getSdkVersion() {
		// Reported as sdk_version in the stats params.
		return AppConstant.SDK_VERSION;
	}
	
	/*
	 * Interface implementations
	 */

	@Override
	public void onAttach(Context context) {
		// Delegates to AppData.initialize, which does work only on its first call.
		AppData.getInstance().initialize(context);
	}

	@Override
	public Context getAppContext() {
		if(appContext != null)
			return appContext;
		return null;
	}

	@Override
	public String getAppVersionName() {
		return appVersionName;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Appends up to three items: the Douyin key if non-empty, sdk_version if positive, and package
	 * if a context exists and its name can be read.
	 */
	@Override
	public void appendStatsParams(List<DataItem> params, boolean activate) {

		String clientKey = getDouyinAppId();
		if (!StringUtils.isEmpty(clientKey))
			params.add(new DataItem("client_key_douyin", clientKey));

		int sdkVersion = getSdkVersion();
		if (sdkVersion > 0)
			params.add(new DataItem("sdk_version", String.valueOf(sdkVersion)));

		try {
			Context context = getAppContext();
			if (context != null)
				params.add(new DataItem("package", context.getPackageName()));
		} catch (Throwable t) {

		}
	}

	@Override
	public String getSdkName() {
	    return "AbsSdk";
	}

	/**
	 * Keys read from the decrypted app ID JSON.
	 */
	private static final String LG_APP_ID_DY = "dy_appID";
	private static final String LG_APP_ID_AD = "ad_appID";
	private static final String LG_APP_ID_AP = "ap_appID";
	private static final String LG_APP_ID = "appID";
	private static final String LOG_FILE_NAME = "game_applog_stats";
	/**
	 * Preference key for the encrypted app ID; it is the same string as the JSON key LG_APP_ID.
	 */
	private static final String APP_ID = "appID";

}
