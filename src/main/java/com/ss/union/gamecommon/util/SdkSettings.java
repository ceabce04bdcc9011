package com.ss.union.gamecommon.util;

/**
 * The SDK's own settings; nothing in the app changes them.
 */
public class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    /** Whether the logs leave out the app's signature hash. */
    public boolean skipSignature() {
        // Always false, so the signature hash is never left out.
        return false;
    }
}
