/*
 * Process-wide singleton that AbstractSdk installs during core setup; getInstance throws until
 * setInstance has run. It holds the CommonSdk and its application context, relays device ID
 * callbacks to the registered IdChangeListeners (AbstractSdk registers itself), and calls
 * EventTracker.init once through initialize.
 */
package com.ss.union.sdk.article.base;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.ss.union.game.sdk.JsBridge;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.util.CallbackList;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.article.base.launcher.ArticleOpener;
import com.ss.union.sdk.common.CommonSdk;
import com.ss.union.sdk.common.event.EventTracker;

import java.util.concurrent.atomic.AtomicLong;

public class AppData implements AppLogManager.DeviceIdListener {

	public static final AtomicLong idCounter = new AtomicLong();

	private final CommonSdk commonSdk;

	protected final Context appContext;

	/*
	 * Values
	 */
	private static AppData instance;
	private final CallbackList<IdChangeListener> listeners = new CallbackList<IdChangeListener>();
	private boolean initialized = false;
	private boolean dialogEnabled = false;
	private String lastId = null;

	/*
	 * Definitions
	 */
	public static interface IdChangeListener {
		public void onIdChanged(String id);
	}

	/**
	 * Rejects null and replaces any earlier instance.
	 */
	public static void setInstance(AppData instance) {
		if (instance == null)
			throw new IllegalArgumentException("LGAppData can not be null");
		AppData.instance = instance;
		if (Logger.isEnabled()) {
			Logger.print("Process", " AppData = " + instance.toString() + " pid = " + String.valueOf(android.os.Process.myPid()));
		}
	}

	public static AppData getInstance() {
		if (instance == null) {
			throw new IllegalStateException("LGAppData not init");
		}
		return instance;
	}

	public AppData(CommonSdk commonSdk) {
		this.commonSdk = commonSdk;
		this.appContext = commonSdk.getAppContext();
	}

	/**
	 * The initialized flag makes repeat calls no-ops, so EventTracker.init runs once per instance.
	 */
	void initialize(Context context) {
		if (!this.initialized) {
			this.initialized = true;

			initEventTracker(context);
		}
	}

	private void initEventTracker(Context context) {
		EventTracker.init(context);
	}

	@Override
	public void onDeviceId(String deviceId) {
		notifyIdChanged(deviceId);
	}

	public JsBridge createJsBridge(Context context) {
		return new JsBridge(this, context);
	}

	public void addListener(IdChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Null entries in the list are skipped.
	 */
	private void notifyIdChanged(String deviceId) {
		Log.e("LGAppLog", "onIdLoadOrChange: " + listeners.isEmpty());

		for (IdChangeListener listener : listeners) {
			if (listener != null) {
				listener.onIdChanged(deviceId);
			}
		}
	}

	public boolean isLogEnabled() {
		return true;
	}

	/**
	 * Because isSupported returns true, this always builds through ArticleOpener using the
	 * dialogEnabled flag.
	 */
	public AlertDialog.Builder createAlertDialog(Context context) {
		if (isSupported() == false)
			return new AlertDialog.Builder(context);
		return ArticleOpener.createDialogBuilder(context, dialogEnabled);
	}

	public boolean isNetworkEnabled() {
		return true;
	}

	public boolean isDialogEnabled() {
		return dialogEnabled;
	}

	private boolean isSupported() {
		return true;
	}

	/**
	 * Throws instead of returning null, so callers never receive a missing CommonSdk.
	 */
	public CommonSdk getCommonSdk() {
		if (commonSdk == null) {
			com.ss.union.gamecommon.util.Logger.error("AppData","appContxt not init");
			throw new IllegalStateException("appContxt not init");
		}
		return commonSdk;
	}
}
