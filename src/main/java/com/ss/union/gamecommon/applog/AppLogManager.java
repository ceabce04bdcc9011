/*
 * Collects device and app identity into a shared JSON header, tracks usage sessions, and feeds
 * event records to a background LogReaper uploader. Public calls such as uploadGamePeriod wrap
 * data in ReaperItem objects on actionQueue. The ActionReaper thread first builds identity and
 * starts the LogReaper, then drains that queue, turning each event into a database row plus
 * session or event items on eventQueue, which the LogReaper consumes. Identifiers come from the
 * "game_applog_stats" preferences, system settings, telephony and shared files on external
 * storage. The IDataObserver callbacks push new ids into the header, the ad adapter and a
 * listener, while the static fields are shared by every instance.
 */
package com.ss.union.gamecommon.applog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.applog.IDataObserver;
import com.bytedance.sdk.openadsdk.TTGameAdapter;
import com.ss.union.gamecommon.AdHost;
import com.ss.union.gamecommon.reflect.MethodInvoker;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.SdkSettings;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.RomUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogManager implements IDataObserver {
    private static final String TAG = "LGAppLog";
    /**
     * Guards allowPushSet while loadPersistedState refills it from the stored JSON list.
     */
    private static final Object allowPushLock = new Object();
    private static AdHost adHost;
    private static String overrideAppVersion;
    /**
     * Read under the actionQueue lock: once true, enqueueAction drops new items, handleAction
     * ignores queued ones, and the ActionReaper loop exits the next time it checks.
     */
    protected static volatile boolean stopped;
    private static String userAgent;
    /**
     * Held weakly so the manager does not keep the listener alive; once it is collected,
     * notifyDidListener does nothing.
     */
    private static WeakReference<DeviceIdListener> didListenerRef;
    protected static SessionListener sessionListener;
    private static String rom;
    private final Context appContext;
    protected final JSONObject commonParams;
    /**
     * Shared with the LogReaper built in createReaper. enqueueEvent caps it at 2000 entries by
     * dropping the oldest, and its monitor is also what sendHeartbeat notifies to wake the reaper.
     */
    protected final LinkedList<LogRecords.LogEvent> eventQueue = new LinkedList<>();
    /**
     * Filled by enqueueAction and drained only by ActionReaper; also capped at 2000 by dropping
     * the oldest item. Its monitor is the one the reaper thread waits on.
     */
    private final LinkedList<ReaperItem> actionQueue = new LinkedList<>();
    private final HashSet<Integer> allowPushSet = new HashSet<>();
    private String appVersion = "";
    private int versionCode = 1;
    private String macAddress = null;
    private boolean allowKeepAlive = true;
    public String androidId = "";
    public String clientUdid = "";
    public String installId = "";
    public String deviceId = "";
    /**
     * Set by persistIds; loadPersistedState restores it only when the stored config version equals
     * the current versionCode, and clamps a future value to now.
     */
    private volatile long lastConfigTime = 0L;
    private int lastConfigVersion = 0;
    protected volatile boolean started = false;
    protected volatile boolean initialized = false;
    private volatile LogReaper reaper = null;
    private long lastActivityTime;
    private NetworkUtils.NetworkInfo networkInfo;
    protected LogRecords.SessionInfo launchSession;
    /**
     * Passed to the LogReaper so both sides see the same flag.
     */
    protected final AtomicBoolean flushing;
    /**
     * Defaults to 30 s. loadStoredSettings accepts a stored value only within 15000 to 300000 ms.
     * ActionReaper also uses it as the wait timeout when idle.
     */
    private long sessionIntervalMs;
    private long batchEventIntervalMs;
    private int sendLaunchTimely;
    /**
     * Read by handleEvent: 2 queues stored events for upload at once, 0 queues them only on Wi-Fi,
     * and any other case only sends a heartbeat.
     */
    private int reportMode;
    private JSONObject configJson;

    /**
     * Local-time pattern with second precision, used by formatDatetime.
     */
    @SuppressLint({"SimpleDateFormat"})
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onIdLoaded(String did, String iid, String ssid) {
        Logger.logDetail("LightGameLog", "onIdLoaded() did:" + did + " iid:" + iid + " ssid:" + ssid, null);
        if (!TextUtils.isEmpty(did)) {
            this.deviceId = did;
            this.installId = iid;
            syncDidToAdapter(did);
            notifyDidListener(did);
        }
    }

    /**
     * Both callers assign deviceId before calling, so the direct call and the reflective fallback
     * pass the same id.
     */
    private void syncDidToAdapter(String did) {
        try {
            TTGameAdapter.setDid(this.deviceId);
        } catch (Throwable e) {
            e.printStackTrace();
            // Fall back to a reflective call when the adapter class is not linked directly
            MethodInvoker.forName("com.bytedance.sdk.openadsdk.TTGameAdapter")
                    .call("setDid", did);
        }
    }

    @Override
    public void onIdChanged(String did, String newDid, String iid, String newIid, String ssid, String newSsid) {
        Logger.logDetail("LightGameLog", "onIdChanged did:" + did + " newDid:" + newDid + " iid:" + iid + " newIid:" + newIid + " ssid:" + ssid + " newSsid:" + newSsid, null);
        // The fields are always overwritten, but only a changed did reaches the adapter, the
        // listener and storage. A change of iid alone stays in memory only.
        this.deviceId = newDid;
        this.installId = newIid;
        if (!StringUtils.equal(did, newDid)) {
            syncDidToAdapter(newDid);
            notifyDidListener(newDid);
            persistIds(newDid, newIid);
        }
    }

    @Override
    public void onConfigChanged(JSONObject config) {
        Logger.log("LightGameLog", "onConfigChanged()");
    }

    @Override
    public void onAbConfigChanged(JSONObject abConfig, String message) {
        Logger.log("LightGameLog", "onAbConfigChanged()");
    }

    /**
     * Sets the defaults before any stored settings are read; commonParams starts empty and is
     * filled later by fillCommonParams, loadPersistedState and prepareUdid.
     */
    protected AppLogManager(Context context) {
        this.lastActivityTime = System.currentTimeMillis();
        this.networkInfo = null;
        this.flushing = new AtomicBoolean();
        this.sessionIntervalMs = 30000L;
        this.batchEventIntervalMs = 0L;
        this.sendLaunchTimely = 0;
        this.reportMode = 0;
        this.configJson = null;
        this.appContext = context;
        this.commonParams = new JSONObject();
        com.bytedance.applog.a_2.a(this);
        NetworkUtils.setAllowKeepAlive(this.allowKeepAlive);
    }

    public static void setAdHost(AdHost host) {
        adHost = host;
    }

    /**
     * The cached value is static, so a UA already seen by any instance in this process is not
     * written again. Runs on the ActionReaper thread for UA_UPDATE items.
     */
    private void persistUserAgent(String ua) {
        if (!StringUtils.isEmpty(ua) && !ua.equals(userAgent)) {
            userAgent = ua;
            SharedPreferences.Editor editor =
                    this.appContext
                            .getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                            .edit();
            editor.putString("user_agent", ua);
            editor.apply();
        }
    }

    static String formatDatetime(long time) {
        return dateFormat.format(new Date(time));
    }

    /**
     * Records the time and versionCode together so the time is only restored on a later launch of
     * the same version. When the reaper is already running, it gets a fresh header copy filtered
     * by getHeaderFieldNames.
     */
    private void persistIds(String did, String iid) {
        this.lastConfigTime = System.currentTimeMillis();
        this.lastConfigVersion = this.versionCode;
        SharedPreferences.Editor editor =
                this.appContext
                        .getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                        .edit();
        try {
            this.commonParams.put("install_id", iid);
            this.commonParams.put("device_id", did);
            if (this.reaper != null) {
                // A failure while updating the params or the reaper header is swallowed, and the
                // preferences below are still written.
                JSONObject header = new JSONObject(this.commonParams, this.getHeaderFieldNames());
                this.reaper.updateHeader(header);
            }
        } catch (Exception e) {
        }

        // Writes the fields rather than the arguments; onIdChanged assigns the fields to the same
        // values before calling.
        editor.putString("install_id", this.installId);
        editor.putString("device_id", this.deviceId);
        editor.putLong("last_config_time", this.lastConfigTime);
        editor.putInt("last_config_version", this.lastConfigVersion);
        editor.apply();
    }

    /**
     * Reconciles the MAC address with the stored one. If stored is "A" and current is empty, "A"
     * is adopted and put as "mc". If stored is empty and current is "B", or stored is "A" and
     * current is "B", then "B" is saved.
     */
    private void loadStoredSettings() {
        try {
            SharedPreferences sharedPreferences =
                    this.appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String storedMac = sharedPreferences.getString("mac_addr", null);
            boolean needSave = false;
            if (StringUtils.isEmpty(storedMac)) {
                if (!StringUtils.isEmpty(this.macAddress)) {
                    needSave = true;
                }
            } else if (StringUtils.isEmpty(this.macAddress)) {
                this.macAddress = storedMac;
                this.commonParams.put("mc", storedMac);
            } else if (!storedMac.equals(this.macAddress)) {
                needSave = true;
            }

            if (needSave) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("mac_addr", this.macAddress);
                editor.apply();
            }

            long interval = sharedPreferences.getLong("session_interval", 30000L);
            // An out-of-range stored value, such as 10000, is ignored and the current interval
            // (30000 by default) stays.
            if (interval >= 15000L && interval <= 300000L) {
                this.sessionIntervalMs = interval;
            }

            this.batchEventIntervalMs =
                    sharedPreferences.getLong("batch_event_interval", 0L);
            this.sendLaunchTimely = sharedPreferences.getInt("send_launch_timely", 0);
            String storedUa = sharedPreferences.getString("user_agent", null);
            // Fills the static cache only when nothing is known yet in this process, so a newer
            // in-memory UA is not replaced by an older stored one.
            if (!StringUtils.isEmpty(storedUa) && userAgent == null) {
                userAgent = storedUa;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false only when package info fails or "package" or "app_version" is empty. Each
     * later block has its own try, so a failure in the display block still lets language, MAC,
     * timezone and access be filled, and the method then returns true.
     */
    protected boolean fillCommonParams(JSONObject params, Context context) {
        Map<String, String> map = new HashMap<>();
        // fillPackageInfo returns true on failure, so true here means abort.
        if (this.fillPackageInfo(params, context, map)) {
            return false;
        } else {
            String[] keys = {"package", "app_version"};
            try {
                for (String key : keys) {
                    String value = map.get(key);
                    if (StringUtils.isEmpty(value)) {
                        Logger.error(TAG, "init fail empty field: " + key);
                        return false;
                    }

                    params.put(key, value);
                }

                params.put("version_code", this.versionCode);
                params.put("os", "Android");
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("os_api", Build.VERSION.SDK_INT);
                params.put("device_model", Build.MODEL);
            } catch (Exception ex) {
            }

            try {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int densityDpi = dm.densityDpi;
                String density;
                // Only the four listed densities get their own label; anything else, such as 480
                // dpi, is reported as "mdpi".
                switch (densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        density = "ldpi";
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                    default:
                        density = "mdpi";
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        density = "hdpi";
                        break;
                    case DisplayMetrics.DENSITY_XHIGH:
                        density = "xhdpi";
                }

                params.put("display_density", density);
                params.put("density_dpi", densityDpi);
                // Height comes first, so a portrait 1080-wide, 1920-high screen gives "1920x1080".
                params.put("resolution", dm.heightPixels + "x" + dm.widthPixels);
                params.put("device_brand", Build.BRAND.toLowerCase());
                params.put("build_serial", Build.SERIAL);
            } catch (Exception ex) {
            }

            try {
                String language = context.getResources().getConfiguration().locale.getLanguage();
                if (!StringUtils.isEmpty(language)) {
                    params.put("language", language);
                }

                String mac = NetworkUtils.getMacAddress(context);
                if (!StringUtils.isEmpty(mac)) {
                    params.put("mc", mac);
                    // Remembered so loadStoredSettings can compare it with the stored MAC.
                    this.macAddress = mac;
                }

                // Integer division truncates toward zero: +5:30 gives 5 and -3:30 gives -3. The
                // raw offset excludes daylight saving, and results outside -12..12 (e.g. +14) are
                // clamped.
                int offset = TimeZone.getDefault().getRawOffset() / 3600000;
                if (offset < -12) {
                    offset = -12;
                }

                if (offset > 12) {
                    offset = 12;
                }

                params.put("timezone", offset);
                String access = NetworkUtils.getNetworkAccess(context);
                if (access != null) {
                    params.put("access", access);
                }
            } catch (Exception ex) {
            }

            return true;
        }
    }

    /**
     * appVersion precedence is overrideAppVersion, then adHost, then the current field (initially
     * ""). versionCode stays 1 without adHost. display_name is set only when the label is a string
     * resource.
     */
    private boolean fillPackageInfo(JSONObject params, Context context, Map<String, String> fields) {
        try {
            String packageName = context.getPackageName();
            fields.put("package", context.getPackageName());
            if (adHost != null) {
                this.appVersion = adHost.getAppVersionName();
            }

            if (!StringUtils.isEmpty(overrideAppVersion)) {
                this.appVersion = overrideAppVersion;
            }

            fields.put("app_version", this.appVersion);
            if (adHost != null) {
                this.versionCode = adHost.getVersionCode();
            }

            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi.applicationInfo != null && pi.applicationInfo.labelRes > 0) {
                String appName = context.getString(pi.applicationInfo.labelRes);
                params.put("display_name", appName);
            }

            // Returns false on success and true on any exception.
            return false;
        } catch (Exception ex) {
            Logger.error(TAG, "init exception: " + ex);
            return true;
        }
    }

    /**
     * The inner try covers preferences and the outer one the android_id read, so a preference
     * failure still lets androidId be loaded.
     */
    protected void loadPersistedState() {
        try {
            try {
                long currentTime = System.currentTimeMillis();
                SharedPreferences sharedPreferences = this.appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
                this.lastConfigVersion = sharedPreferences.getInt("last_config_version", 0);
                if (this.lastConfigVersion == this.versionCode) {
                    long storedConfigTime = sharedPreferences.getLong("last_config_time", 0L);
                    // A stored time in the future, for example after the clock was set back, is
                    // clamped to now.
                    this.lastConfigTime = storedConfigTime > currentTime ? currentTime : storedConfigTime;
                }

                this.allowKeepAlive = sharedPreferences.getBoolean("allow_keep_alive", true);

                try {
                    // Stored as a JSON array string. Parse errors are logged here so the ids below
                    // are still read.
                    String allowPushList = sharedPreferences.getString("allow_push_list", null);
                    if (allowPushList != null) {
                        synchronized (allowPushLock) {
                            this.fillAllowPushSet(this.allowPushSet, new JSONArray(allowPushList));
                        }
                    }
                } catch (Exception err) {
                    Logger.error(TAG, "load allow_push_list exception: " + err);
                }

                this.installId = sharedPreferences.getString("install_id", "");
                this.deviceId = sharedPreferences.getString("device_id", "");
                // Empty ids are left out of commonParams rather than sent as empty strings.
                if (!StringUtils.isEmpty(this.installId)) {
                    this.commonParams.put("install_id", this.installId);
                }

                if (!StringUtils.isEmpty(this.deviceId)) {
                    this.commonParams.put("device_id", this.deviceId);
                }
            } catch (Exception e) {
            }

            String androidId = Settings.Secure.getString(this.appContext.getContentResolver(), "android_id");
            if (!StringUtils.isEmpty(androidId)) {
                this.androidId = androidId;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hashes only the first signing certificate. A missing signature array leaves "sig_hash"
     * unset, and errors are logged, not thrown.
     */
    private void putSignatureHash() {
        try {
            PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length >= 1) {
                Signature signature = packageInfo.signatures[0];
                if (signature == null) {
                    return;
                }

                String hash = HashUtils.digest(signature.toByteArray());
                if (hash != null) {
                    this.commonParams.put("sig_hash", hash);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "failed to get package sianature: " + ex);
        }
    }

    /**
     * Each source is read in its own try, and only non-empty values are put into commonParams. The
     * openudid result replaces androidId, so it may hold a generated id instead of the system one.
     */
    private void prepareUdid() {
        String imei = null;
        String carrier = null;

        try {
            TelephonyManager manager =
                    (TelephonyManager) appContext.getSystemService("phone");
            imei = manager.getDeviceId();
            carrier = manager.getNetworkOperatorName();
        } catch (Exception ex) {
        }

        StringBuilder romBuf = new StringBuilder();

        try {
            // The value is the build's incremental version, prefixed with "MIUI-" on that ROM; rom
            // is static and shared by all instances.
            if (RomUtils.isMiui()) {
                romBuf.append("MIUI-");
            }
            romBuf.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable th) {
        }

        String openUdid = getOpenUdid(this.appContext);
        String clientUdid = getClientUdid(this.appContext);

        try {
            if (!StringUtils.isEmpty(imei)) {
                this.commonParams.put("udid", imei);
            }

            if (!StringUtils.isEmpty(carrier)) {
                this.commonParams.put("carrier", carrier);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                this.clientUdid = clientUdid;
                this.commonParams.put("clientudid", clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                this.androidId = openUdid;
                this.commonParams.put("openudid", openUdid);
            }

            if (!StringUtils.isEmpty(Build.BRAND)) {
                this.commonParams.put("brand", Build.BRAND);
            }

            if (romBuf.length() > 0) {
                rom = romBuf.toString();
                this.commonParams.put("rom", rom);
            }
        } catch (JSONException jex) {
            Logger.error(TAG, "prepareUDID exception: " + jex);
        }
    }

    @SuppressLint({"TrulyRandom"})
    private static synchronized String getOpenUdid(Context context) {
        String androidId = null;

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ex) {
            Logger.error(TAG, "exception when getting ANDROID_ID: " + ex);
        }

        try {
            if (isBadAndroidId(androidId)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
                String openUdid = sharedPreferences.getString("openudid", null);
                if (!isValidUdid(openUdid)) {
                    SecureRandom random = new SecureRandom();
                    // 64 random bits as hex, so up to 16 characters.
                    openUdid = (new BigInteger(64, random)).toString(16);
                    if (openUdid.charAt(0) == '-') {
                        openUdid = openUdid.substring(1);
                    }

                    // Pads on the left with 'F' up to 13 characters, the minimum isValidUdid
                    // accepts. A 5-character value "3fa9c" gets 8 pads and becomes
                    // "FFFFFFFF3fa9c".
                    for (int padding = 13 - openUdid.length(); padding > 0; --padding) {
                        StringBuilder builder = new StringBuilder();
                        builder.append('F');
                        builder.append(openUdid);
                        openUdid = builder.toString();
                    }

                    // A valid id already in the shared external file replaces the fresh one, and
                    // whichever wins is stored in preferences.
                    String syncedUdid = syncUdidFile("game_openudid.dat", openUdid);
                    if (isValidUdid(syncedUdid)) {
                        openUdid = syncedUdid;
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("openudid", openUdid);
                    editor.apply();
                }

                androidId = openUdid;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "exception when making openudid: " + ex);
        }

        return androidId;
    }

    /**
     * Rejects null, one fixed known value, and anything shorter than 13 characters.
     */
    private static boolean isBadAndroidId(String androidId) {
        return androidId == null
                || androidId.equals("9774d56d682e549c")
                || androidId.length() < 13;
    }

    /**
     * Reuses a valid stored id. Otherwise it creates a random UUID (36 characters with hyphens, so
     * valid), lets the external file's id win, and saves the result. On any exception it returns
     * "", which prepareUdid skips.
     */
    private static synchronized String getClientUdid(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
            String clientUdid = sp.getString("clientudid", null);
            if (!isValidUdid(clientUdid)) {
                clientUdid = UUID.randomUUID().toString();
                String syncedUdid = syncUdidFile("game_clientudid.dat", clientUdid);
                if (isValidUdid(syncedUdid)) {
                    clientUdid = syncedUdid;
                }

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("clientudid", clientUdid);
                editor.apply();
            }

            return clientUdid;
        } catch (Exception e) {
            Logger.error(TAG, "exception when making client_udid: " + e);
            return "";
        }
    }

    /**
     * Accepts 13 to 128 characters of hex digits in either case or '-'. A UUID passes, "abc" is
     * too short, and any 'g' fails.
     */
    private static boolean isValidUdid(String uuid) {
        if (uuid == null) {
            return false;
        } else {
            int length = uuid.length();
            if (length >= 13 && length <= 128) {
                for (int i = 0; i < length; ++i) {
                    char c = uuid.charAt(i);
                    if ((c < '0' || c > '9')
                            && (c < 'a' || c > 'f')
                            && (c < 'A' || c > 'F')
                            && c != '-') {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }

    // Keeps the id in a shared file on external storage; an id already stored there wins.
    private static String syncUdidFile(String filename, String targetUdid) {
        // When storage is not mounted or the directory cannot be made, the caller's id is returned
        // unchanged and nothing is shared.
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            return targetUdid;
        }
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.snssdk.api/cache";
        String filePath = dirPath + "/" + filename;

        FileLock lock = null;
        RandomAccessFile raf = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists() && !dir.mkdirs()) {
                return targetUdid;
            }
            File file = new File(filePath);
            raf = new RandomAccessFile(file, "rwd");
            // An exclusive channel lock, so other processes using the same file wait instead of
            // writing in between.
            lock = raf.getChannel().lock();
            if (file.isFile()) {
                // Reads at most 129 bytes and accepts only 1 to 128, matching the longest valid
                // id; a longer or invalid content is overwritten with targetUdid.
                byte[] buf = new byte[129];
                int readSize = raf.read(buf, 0, 129);
                if (readSize > 0 && readSize < 129) {
                    String existingUdid = new String(buf, 0, readSize, "UTF-8");
                    if (isValidUdid(existingUdid)) {
                        return existingUdid;
                    }
                }
            }

            byte[] udidBytes = targetUdid.getBytes("UTF-8");
            // Truncates first so a shorter id leaves no trailing bytes. "rwd" mode writes content
            // to the device synchronously.
            raf.setLength(0L);
            raf.write(udidBytes);
            return targetUdid;
        } catch (Exception ex) {
            Logger.warn(TAG, "load openudid exception " + ex);
            return targetUdid;
        } finally {
            // The lock is released before the file is closed, and failures in either step are
            // ignored so the return value stands.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clears first, so the set is replaced, not merged. Ids of zero or below are skipped and
     * duplicates collapse. A non-numeric entry throws and leaves only the entries read so far.
     */
    private void fillAllowPushSet(HashSet<Integer> pushSet, JSONArray allowPushList) throws JSONException {
        if (pushSet != null && allowPushList != null) {
            pushSet.clear();
            int N = allowPushList.length();

            for (int i = 0; i < N; ++i) {
                int id = allowPushList.getInt(i);
                if (id > 0) {
                    pushSet.add(id);
                }
            }

        }
    }

    private void notifyDidListener(String did) {
        DeviceIdListener listener = didListenerRef != null ? didListenerRef.get() : null;
        if (listener != null) {
            listener.onDeviceId(did);
        }
    }

    /**
     * A null listener is ignored, so the previous one stays registered.
     */
    public static void setDidListener(DeviceIdListener listener) {
        if (listener != null) {
            didListenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Updates lastActivityTime so sendHeartbeat stays quiet while events flow. A full queue of
     * 2000 drops its oldest event, and notify wakes the LogReaper waiting on this queue.
     */
    private void enqueueEvent(LogRecords.LogEvent event) {
        if (event != null) {
            this.lastActivityTime = System.currentTimeMillis();
            synchronized (this.eventQueue) {
                if (this.eventQueue.size() >= 2000) {
                    this.eventQueue.poll();
                }

                this.eventQueue.add(event);
                this.eventQueue.notify();
            }
        }
    }

    /**
     * Wakes the reaper without adding anything, at most once per 60 s of inactivity. Activity at t
     * and a call at t+45 s do nothing; a call at t+61 s notifies and resets the clock.
     */
    private void sendHeartbeat() {
        long now = System.currentTimeMillis();
        if (now - this.lastActivityTime > 60000L) {
            this.lastActivityTime = now;
            synchronized (this.eventQueue) {
                Log.d("BaseLogReaper", "sendHeartbeat: ");
                this.eventQueue.notify();
            }
        }
    }

    /**
     * Ignored until started. The record is built on the caller's thread and handled later on
     * ActionReaper as an EVENT item: duration goes to value and play_count to extValue.
     * game_params may gain an "nt" key.
     */
    public void uploadGamePeriod(String scene, String category, String label, long duration, long play_count, boolean reportImmediately, JSONObject game_params) {
        if (this.started) {
            LogRecords.EventRecord record = new LogRecords.EventRecord();
            record.tag = scene;
            record.category = category;
            record.label = label;
            record.value = duration;
            record.extValue = play_count;
            this.attachNetworkType(game_params, record);
            record.timestamp = System.currentTimeMillis();
            record.reportImmediately = reportImmediately;
            ReaperItem item = new ReaperItem(ItemType.EVENT);
            item.payload = record;
            this.enqueueAction(item);
            if (Logger.isDebug()) {
                Log.d(
                        "LGAppLog",
                        Thread.currentThread().getName()
                                + " uploadGamePeriod: 已经过了一个心跳 上传一个游戏记录事件 "
                                + item);
            }
        }

    }

    /**
     * Adds "nt" to the caller's JSON object, changing it in place, or to a new one when detail is
     * null and network info is known.
     */
    private void attachNetworkType(JSONObject detail, LogRecords.EventRecord record) {
        long now = System.currentTimeMillis();
        if (this.networkInfo == null || now - -1L > 3000L) {
            this.networkInfo = NetworkUtils.getNetworkInfo(this.appContext);
        }

        if (this.networkInfo != null) {
            if (detail == null) {
                detail = new JSONObject();
            }

            try {
                detail.put("nt", this.networkInfo.getValue());
            } catch (Exception e) {
            }
        }

        // record.extJson stays unset only when both the caller's detail and the network info are
        // null.
        if (detail != null) {
            record.extJson = detail.toString();
        }

    }

    /**
     * Silently drops the item once stopped. A full queue of 2000 drops its oldest item, and notify
     * wakes ActionReaper in waitForWork.
     */
    protected void enqueueAction(ReaperItem action) {
        if (action != null) {
            synchronized (this.actionQueue) {
                if (stopped) {
                    return;
                } else {
                    if (this.actionQueue.size() >= 2000) {
                        this.actionQueue.poll();
                    }

                    this.actionQueue.add(action);
                    this.actionQueue.notify();
                }
            }
        }
    }

    /**
     * Runs on ActionReaper. Items arriving before started, after stopped, or with a payload of the
     * wrong type are dropped; the ANR, DNS and misc types reach no branch.
     */
    private void handleAction(ReaperItem action) {
        if (this.started) {
            if (!stopped) {
                switch (action.type) {
                    case UA_UPDATE:
                        if (action.payload instanceof String) {
                            this.persistUserAgent((String) action.payload);
                        }
                        break;
                    case EVENT:
                        if (action.payload instanceof LogRecords.EventRecord) {
                            this.handleEvent((LogRecords.EventRecord) action.payload);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Ends the current session only when it is not foreground and not nonPage, and has been
     * inactive for at least sessionIntervalMs. With 30000, lastActiveTime 100000 and now 131000,
     * it is closed and a SessionItem carrying only the old session is queued.
     */
    private void checkSessionTimeout() {
        if (this.launchSession != null
                && !this.launchSession.foreground
                && !this.launchSession.nonPage
                && System.currentTimeMillis() - this.launchSession.lastActiveTime
                >= this.sessionIntervalMs) {
            LogRecords.SessionInfo session = this.launchSession;
            this.onSessionReleased();
            this.launchSession = null;
            LogRecords.SessionItem item = new LogRecords.SessionItem();
            item.oldSession = session;
            this.enqueueEvent(item);
        }

    }

    /**
     * The LogReaper shares eventQueue and flushing with this manager; launchSession is passed as
     * it stands when the reaper is created.
     */
    protected LogReaper createReaper(JSONObject params) {
        return new LogReaper(
                this.appContext,
                params,
                this.eventQueue,
                this.flushing,
                sessionListener,
                this.launchSession);
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * When the session is kept, a background call only marks it nonPage and moves its activity
     * time. Otherwise a new row is stored; if the insert fails, launchSession becomes null and
     * handleEvent drops the event.
     */
    private void tryExtendSession(long launchTime, boolean foreground) {
        LogDatabase db = this.getLogDatabase(this.appContext);
        if (!this.needNewSession(launchTime, foreground)) {
            if (!foreground) {
                this.launchSession.nonPage = true;
                this.launchSession.lastActiveTime = launchTime;
            }

        } else {
            this.onSessionReleased();
            LogRecords.SessionInfo oldSession = this.launchSession;
            LogRecords.SessionInfo newSession = this.createSession(launchTime, foreground);
            this.startNewSession(db, newSession);
            if (newSession.id > 0L) {
                this.launchSession = newSession;
            } else {
                this.launchSession = null;
            }

            // The queued SessionItem closes the old session, if any, and carries the new one only
            // when it is a background session.
            if (oldSession != null || this.launchSession != null) {
                LogRecords.SessionItem sessionItem = new LogRecords.SessionItem();
                sessionItem.oldSession = oldSession;
                if (this.launchSession != null && !this.launchSession.foreground) {
                    sessionItem.launchSession = this.launchSession;
                }

                if (Logger.isDebug()) {
                    Log.d(
                            "LGAppLog",
                            "tryExtendSession:新的会话建立 old="
                                    + sessionItem.oldSession
                                    + " item.launch_session ="
                                    + sessionItem.launchSession);
                }

                this.enqueueEvent(sessionItem);
            }
        }
    }

    /**
     * Only a positive row id is taken as success; then the session gets its id and the listener is
     * told. On failure the id stays as created.
     */
    private void startNewSession(LogDatabase db, LogRecords.SessionInfo session) {
        long rowId = db.insertSession(session);
        if (rowId > 0L) {
            session.id = rowId;
            Logger.info(TAG, "start new session " + session.value);
            if (sessionListener != null) {
                sessionListener.onSessionStarted(rowId);
            }
        }

    }

    @NonNull
    private LogRecords.SessionInfo createSession(long launchTime, boolean foreground) {
        LogRecords.SessionInfo session = new LogRecords.SessionInfo();
        session.value = this.generateSessionId();
        session.timestamp = launchTime;
        session.lastActiveTime = session.timestamp;
        session.duration = 0;
        session.appVersion = this.appVersion;
        session.versionCode = this.versionCode;
        session.foreground = foreground;
        if (!foreground) {
            session.nonPage = true;
        }

        return session;
    }

    /**
     * A new session is needed when none exists, when a session that is not nonPage has been
     * inactive for at least sessionIntervalMs, or when a foreground session meets a background
     * call. With 30000, lastActive 10000 and launch 45000, the gap of 35000 forces a new one; a
     * nonPage session never times out here.
     */
    private boolean needNewSession(long launchTime, boolean foreground) {
        boolean result = false;
        if (this.launchSession == null) {
            return true;
        } else {
            boolean timedOut;
            if (this.launchSession.nonPage || launchTime - this.launchSession.lastActiveTime < this.sessionIntervalMs) {
                timedOut = false;
            } else {
                timedOut = true;
            }

            boolean leftForeground;
            if (this.launchSession.foreground && !foreground) {
                leftForeground = true;
            } else {
                leftForeground = false;
            }

            if (timedOut || leftForeground) {
                result = true;
            }

            return result;
        }
    }

    /**
     * Always passes foreground=true, so each event may start or extend a foreground session. With
     * no session, the event is dropped.
     */
    private void handleEvent(LogRecords.EventRecord record) {
        this.tryExtendSession(record.timestamp, true);
        if (this.launchSession != null) {
            record.sessionId = this.launchSession.id;
            // Immediate events skip the database and are queued only when the network is
            // available.
            if (record.reportImmediately) {
                if (!NetworkUtils.isNetworkAvailable(this.appContext)) {
                    return;
                }
            } else {
                LogDatabase db = this.getLogDatabase(this.appContext);
                // Stored first so the event survives being offline; if the insert fails, the event
                // is dropped.
                long row = db.insertEvent(record);
                Log.d("LGAppLog", "handleEvent: 将事件插入到Event表中 ==" + row);
                if (row <= 0L) {
                    return;
                }

                record.id = row;
                if (!NetworkUtils.isNetworkAvailable(this.appContext)) {
                    return;
                }

                if (!(this.reportMode == 2
                        || this.reportMode == 0 && NetworkUtils.isWifi(this.appContext))) {
                    // Stays in the database and only nudges the reaper, which may pick it up
                    // there.
                    this.sendHeartbeat();
                    return;
                }
            }

            LogRecords.EventItem item = new LogRecords.EventItem();
            item.event = record;
            item.session = this.launchSession;
            this.enqueueEvent(item);
        }
    }

    /**
     * commonParams must be fully built before the header copy is taken, so udid and the signature
     * hash are added first. Only the keys that getHeaderFieldNames returns go into the reaper header.
     */
    private boolean startReaper() {
        this.prepareUdid();
        if (!SdkSettings.getInstance().skipSignature()) {
            this.putSignatureHash();
        }

        // loadStoredSettings runs before the header copy so a stored MAC lands in commonParams.
        // loadLaunchSession queues a LaunchItem on eventQueue before the reaper starts. A false
        // result ends the ActionReaper thread.
        try {
            this.loadLaunchSession();
            this.loadStoredSettings();
            JSONObject header = new JSONObject(this.commonParams, this.getHeaderFieldNames());
            this.reaper = this.createReaper(header);
            this.reaper.setBatchEventInterval(this.batchEventIntervalMs);
            this.reaper.setSendLaunchTimely(this.sendLaunchTimely);
            this.reaper.start();
            return true;
        } catch (Exception ex) {
            Logger.error(TAG, "failed to start LogReaper: " + ex);
            return false;
        }
    }

    /**
     * Takes the last stored session from the database and queues a LaunchItem for it so the reaper
     * can handle it.
     */
    private void loadLaunchSession() {
        LogDatabase db = this.getLogDatabase(this.appContext);
        this.launchSession = db.getLastSession(0L);
        if (this.launchSession != null) {
            LogRecords.LaunchItem launchItem = new LogRecords.LaunchItem();
            launchItem.sessionId = this.launchSession.id;
            this.enqueueEvent(launchItem);
        }

    }

    /**
     * Returns null in this class; session and event handling call insertSession, insertEvent and
     * getLastSession on whatever this returns.
     */
    protected LogDatabase getLogDatabase(Context context) {
        return null;
    }

    /**
     * Returns null in this class; used as the key list when the header copy of commonParams is
     * built in startReaper and persistIds.
     */
    protected String[] getHeaderFieldNames() {
        return null;
    }

    private void onSessionReleased() {
    }

    /**
     * Payload is a String for UA_UPDATE and an EventRecord for EVENT; handleAction ignores other
     * pairings.
     */
    public static class ReaperItem {
        public final ItemType type;
        public Object payload;

        ReaperItem(ItemType type) {
            this.type = type;
        }
    }

    /**
     * Each type carries a numeric code; only EVENT and UA_UPDATE are handled by handleAction.
     */
    public enum ItemType {
        EVENT(2),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);

        final int code;

        ItemType(int code) {
            this.code = code;
        }
    }

    public interface DeviceIdListener {
        void onDeviceId(String did);
    }

    public interface SessionListener {
        void onSessionStarted(long sessionId);

        void onSessionEvent(long eventId, String category, JSONObject params);

        void onSessionUpdate(long sessionId, String category, JSONObject params);
    }

    /**
     * Single consumer of actionQueue. After it handles an item, idle is set so the next wait is
     * bounded by sessionIntervalMs. When a wait brings nothing, resumeIdle checks the session
     * timeout once and the following wait has no bound.
     */
    public class ActionReaper extends Thread {
        private boolean idle;

        public ActionReaper() {
            super("ActionReaper");
            this.idle = false;
        }

        boolean initReaper() {
            return AppLogManager.this.startReaper();
        }

        void checkSession() {
            AppLogManager.this.checkSessionTimeout();
        }

        /**
         * Must be called while holding the actionQueue monitor, as run does. An interrupt is
         * swallowed and the loop goes on.
         */
        void waitForWork() {
            try {
                if (this.idle) {
                    AppLogManager.this.actionQueue.wait(AppLogManager.this.sessionIntervalMs);
                } else {
                    AppLogManager.this.actionQueue.wait();
                }
            } catch (InterruptedException ex) {
            }
        }

        void markIdle() {
            this.idle = true;
        }

        /**
         * Checks for timeout only on the first empty wake after activity, then clears idle so
         * later waits are unbounded.
         */
        void resumeIdle() {
            if (this.idle) {
                this.idle = false;
                this.checkSession();
            }
        }

        @Override
        public void run() {
            // If setup fails, the thread ends at once and queued actions are never handled.
            if (this.initReaper()) {
                this.checkSession();

                while (true) {
                    ReaperItem item = null;
                    synchronized (AppLogManager.this.actionQueue) {
                        // Checked before waiting and again after waking, so a stop noticed at
                        // either point ends the loop without taking another item.
                        if (AppLogManager.stopped) {
                            break;
                        }

                        if (!AppLogManager.this.actionQueue.isEmpty()) {
                            item = AppLogManager.this.actionQueue.poll();
                        } else {
                            this.waitForWork();
                            if (AppLogManager.stopped) {
                                break;
                            }

                            if (!AppLogManager.this.actionQueue.isEmpty()) {
                                item = AppLogManager.this.actionQueue.poll();
                            }
                        }
                    }

                    if (item != null) {
                        // Handled outside the lock so producers are not blocked while database
                        // work runs.
                        AppLogManager.this.handleAction(item);
                        this.markIdle();
                    } else {
                        this.resumeIdle();
                    }
                }

            }
        }
    }
}
