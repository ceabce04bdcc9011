/*
 * Holds the single LGAdManagerImpl, built at class load, which getInstance hands to every caller.
 */
package com.ss.union.sdk.ad.impl;

import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.LGAdManagerImpl;

public class AdManagerHolder {
    private static final LGAdManager INSTANCE = new LGAdManagerImpl();

    public static LGAdManager getInstance() {
        return INSTANCE;
    }
}
