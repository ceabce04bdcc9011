// Stand-in for the DouYin open SDK: the media of a share request.
package com.bytedance.sdk.open.aweme.base;

import android.os.Bundle;

public class DYMediaContent {
    public IMediaObject mMediaObject;

    /** Videos or pictures, written into the request's extras. */
    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
