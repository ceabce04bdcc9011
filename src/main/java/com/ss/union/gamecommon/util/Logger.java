/*
 * Filters log calls against one static level and passes what gets through to
 * android.util.Log.println. Each public method, whatever its name, picks one of four priorities
 * and calls write, so the aliases (v, verbose, print; d, debug, log; i, info; e, error) behave
 * like their counterparts. setLevel changes the threshold for every caller at once.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * The SDK's one logger, over android.util.Log. A message is written when its priority is at least
 * the level (android.util.Log's constants); errors and warnings pass by default.
 */
public class Logger {
    /**
     * With the default INFO, VERBOSE and DEBUG messages are dropped until setLevel lowers the
     * level.
     */
    private static int level = Log.INFO;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * True when debug messages would be written, that is, when the level is DEBUG or VERBOSE.
     */
    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    /**
     * True only when the level is VERBOSE or lower, so that every priority passes.
     */
    public static boolean isEnabled() {
        return level <= Log.VERBOSE;
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void print(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    /** A message of one module of the SDK. */
    public static void log(String tag, String module, String msg) {
        // The module goes in front of the message: module "net" and message "timeout" are written
        // as "net: timeout".
        write(Log.DEBUG, tag, module + ": " + msg, null);
    }

    public static void logModule(String tag, String module, String msg) {
        write(Log.DEBUG, tag, module + ": " + msg, null);
    }

    /**
     * The throwable is logged at DEBUG here, unlike e(tag, msg, tr), which logs it at ERROR.
     */
    public static void logDetail(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // Android's priorities rise from VERBOSE (2) to ERROR (6), so an INFO (4) message is
        // dropped when the level is WARN (5).
        if (priority < level) {
            return;
        }
        if (tr != null) {
            // The stack trace goes after a newline, so it appears in the same log entry as the
            // message.
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        // String.valueOf turns a null message into "null", so println never receives null.
        Log.println(priority, tag, String.valueOf(msg));
    }
}
