/*
 * Host contract: receives loaded DataItem batches with a has-more flag and supplies app context
 * and identity values.
 */
package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.model.DataItem;

import java.util.List;

public interface AdHost {
    void onItemsLoaded(List<DataItem> data, boolean hasMore);

    Context getContext();
    String getAppVersionName();
    String getChannel();
    String getAppId();

    int getVersionCode();
}
