/*
 * Opens a URL for the user. openUrl and openUrlWithExtras fill in defaults and pass through
 * openUrlWithOptions into openUrlWithConfig. That method first tries ArticleNavigator on
 * Gingerbread or later. If the navigator returns no non-negative id, it hands the URL to whatever
 * activity handles ACTION_VIEW. The result is the navigator's id on success and -1 otherwise,
 * including after the browser fallback. The class also has an http/https prefix check and an
 * AlertDialog.Builder factory that picks a Holo dark or light theme by orientation on Honeycomb
 * and later.
 */
package com.ss.union.sdk.article.base.launcher;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.article.base.navigation.ArticleNavigator;

import java.util.List;

public class ArticleOpener {
    private static Context appContext;
    private static String lastUrl = null;
    private static boolean enabled = false;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Shortcut with no extras and history turned on; returns the navigator's id or -1.
     */
    public static long openUrl(String url, String title, Context context, boolean isHorizontalOrientation) {
        return openUrlWithExtras(url, title, context, isHorizontalOrientation, null, null);
    }

    public static long openUrlWithExtras(String url, String title, Context context, boolean isHorizontalOrientation, String extra, List<DataItem> extraDataItems) {
        return openUrlWithOptions(url, title, context, isHorizontalOrientation, extra, extraDataItems, true);
    }

    /**
     * The call below always passes true for web progress and false for brightness.
     */
    public static long openUrlWithOptions(String url, String title, Context context, boolean isHorizontalOrientation, String extra, List<DataItem> extraDataItems, boolean enableHistory) {
        return openUrlWithConfig(url, title, context, isHorizontalOrientation, extra, extraDataItems, enableHistory, true, false);
    }

    public static long openUrlWithConfig(String url, String title, Context context, boolean isHorizontalOrientation, String extra, List<DataItem> extraDataItems, boolean enableHistory, boolean enableWebProgress, boolean enableBrightness) {
        // An empty URL or a null context returns -1 before anything is opened or launched.
        if (StringUtils.isEmpty(url) || context == null) {
            return -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            long openId = ArticleNavigator.open(url, title, isHorizontalOrientation, context, extra, extraDataItems, enableHistory);
            // A negative id means the navigator did not take the URL, so control falls through to
            // the browser fallback.
            if (openId >= 0) {
                return openId;
            }
        }

        // Fall back to the system browser
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // A failure to start the activity, such as no app handling the scheme, is swallowed.
            // The caller gets -1 whether or not the browser opened, so it cannot tell the two
            // apart.
            context.startActivity(it);
        } catch (Exception e) {
        }
        return -1;
    }


    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, boolean isHorizontalOrientation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new ThemedDialogBuilder(context, isHorizontalOrientation);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    static class ThemedDialogBuilder extends AlertDialog.Builder {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public ThemedDialogBuilder(Context context, boolean isHorizontalOrientation) {
            // Horizontal picks the dark Holo theme and portrait the light one.
            super(context, isHorizontalOrientation ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT);
        }
    }
}
