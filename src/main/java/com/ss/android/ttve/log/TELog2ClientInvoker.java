/*
 * Passes log lines that native code calls back with on to VesdkLogRelay, keeping their level
 * unchanged.
 */
package com.ss.android.ttve.log;

import android.support.annotation.Keep;

import com.ss.android.ttve.nativePort.NativeLibLoader;

@Keep
public class TELog2ClientInvoker {
    public static native void nativeInit();

    public static native void nativeSetLog2ClientSwitch(boolean enabled);

    public static void onNativeCallback_logToLocal(int level, String log) {
        VesdkLogRelay.log(level, log);
    }

    static {
        // Runs when the class loads, before any native method here can be called.
        NativeLibLoader.load();
    }
}
