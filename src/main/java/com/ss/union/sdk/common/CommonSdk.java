package com.ss.union.sdk.common;

import android.content.Context;

import com.ss.union.gamecommon.model.DataItem;

import java.util.List;

/**
 * What the SDK's parts read of the app and the SDK.
 */
public interface CommonSdk {
    /**
     * EventTracker.setCommonSdk also hands an implementation that is an AdHost to the analytics
     * library.
     */
    Context getAppContext();

    String getAppName();

    String getAppVersionName();

    int getVersionCode();

    String getDeviceId();

    /** Adds the SDK's stats parameters to params. */
    void appendStatsParams(List<DataItem> params, boolean activate);

    String getSdkName();
}
