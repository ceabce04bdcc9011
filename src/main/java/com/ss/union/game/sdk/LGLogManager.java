/*
 * Static facade: every public method passes its arguments unchanged to a static method on a_2 and
 * returns that method's result when it has one. The class adds no state, argument checks or thread
 * switching of its own, so any behaviour, including null handling and threading, is whatever a_2
 * provides.
 */
package com.ss.union.game.sdk;

import android.os.Bundle;

import com.bytedance.applog.IAppParam;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.a_2;

import java.util.HashMap;

import org.json.JSONObject;

public final class LGLogManager {
    public static void flush() {
        a_2.a();
    }

    public static void setUserUniqueID(String userUniqueID) {
        a_2.a(userUniqueID);
    }

    public static String appendNetParams(String url, boolean addCommonParam, IAppParam paramObject) {
        return a_2.a(url, addCommonParam, paramObject);
    }

    public static void setCustomNetParams(String key, String value) {
        a_2.a(key, value);
    }

    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
        a_2.a(headerInfo);
    }

    public static void setAbSrvVersion(String version) {
        a_2.b(version);
    }

    /**
     * Of the two getAbConfig overloads, this one takes a key and a default of matching type T,
     * while the no-argument form returns a JSONObject from a different a_2 method.
     */
    public static <T> T getAbConfig(String key, T defaultValue) {
        return a_2.a(key, defaultValue);
    }

    public static JSONObject getAbConfig() {
        return a_2.b();
    }

    public static String getAbConfigVersion() {
        return a_2.c();
    }

    /**
     * The JSONObject and Bundle overloads share one name, so the overload is chosen by the static
     * type of params; a bare null literal is ambiguous and needs a cast to compile.
     */
    public static void onEventV3(String event, JSONObject params) {
        a_2.a(event, params);
    }

    public static void onEventV3(String event, Bundle params) {
        a_2.a(event, params);
    }

    /**
     * Follows the same overload rule as onEventV3; the three identifier strings are forwarded in
     * the order given.
     */
    public static void onInternalEventV3(String event, JSONObject params, String rangers_v1_app_id, String rangers_v1_device_id, String qualcomm_did) {
        a_2.a(event, params, rangers_v1_app_id, rangers_v1_device_id, qualcomm_did);
    }

    public static void onInternalEventV3(String event, Bundle params, String rangers_v1_app_id, String rangers_v1_device_id, String qualcomm_did) {
        a_2.a(event, params, rangers_v1_app_id, rangers_v1_device_id, qualcomm_did);
    }

    public static void onMiscEvent(String event, JSONObject params) {
        a_2.b(event, params);
    }

    /**
     * Paired with getAutoActiveState, which reads back through a_2.e().
     */
    public static void setAutoActiveState(boolean auto) {
        a_2.a(auto);
    }

    public static boolean getAutoActiveState() {
        return a_2.e();
    }

    public static void manualActivate() {
        a_2.f();
    }

    public static String getDid() {
        return a_2.g();
    }

    public static String getUdid() {
        return a_2.h();
    }

    public static String getIid() {
        return a_2.i();
    }

    public static String getSsid() {
        return a_2.j();
    }

    public static String getUserUniqueID() {
        return a_2.k();
    }

    public static String getClientUdid() {
        return a_2.l();
    }

    public static String getOpenUdid() {
        return a_2.m();
    }

    /**
     * The add, remove and get observer calls each forward to a separate a_2 method.
     */
    public static void addDataObserver(IDataObserver observer) {
        a_2.a(observer);
    }

    public static void removeDataObserver(IDataObserver observer) {
        a_2.b(observer);
    }

    public static IDataObserver getDataObserver() {
        return a_2.n();
    }
}
