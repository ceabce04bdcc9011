// Stand-in for the DouYin open SDK: videos to share.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.share.Share;

import java.util.ArrayList;

public class DYVideoObject implements DYMediaContent.IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putStringArrayList(Share.KEY_VIDEO_PATHS, mVideoPaths);
    }
}
