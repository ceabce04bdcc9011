/*
 * Forwards log lines to a static VesdkLogger, prefixing each with a tag.
 */
package com.ss.android.ttve.log;

import com.ss.android.vesdk.VesdkLogger;

public class VesdkLogRelay {

    private static VesdkLogger logger;

    public static void log(final int level, final String info) {
        // Messages are silently dropped while logger is null.
        if (logger != null) {
            logger.write(level,"[VESDK]" + info);
        }
    }
}
