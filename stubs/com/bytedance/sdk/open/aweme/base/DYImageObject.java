// Stand-in for the DouYin open SDK: pictures to share.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.share.Share;

import java.util.ArrayList;

public class DYImageObject implements DYMediaContent.IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putStringArrayList(Share.KEY_IMAGE_PATHS, mImagePaths);
    }
}
