package com.ss.union.sdk.article.base.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.union.gamecommon.model.DataItem;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.launcher.ArticleOpener;

import java.util.List;

/**
 * Opens http(s) pages in the browser. Returns the page's id, or -1 for any other URL, which
 * ArticleOpener then hands to the system as it is.
 */
public class ArticleNavigator {

    public static long open(String url, String title, boolean isHorizontalOrientation, Context context,
            String extra, List<DataItem> extraDataItems, boolean enableHistory) {
        if (!ArticleOpener.isHttpUrl(url)) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task, or the system throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Each opened page takes the next value of the shared counter. Non-http URLs take none.
        return AppData.idCounter.incrementAndGet();
    }
}
