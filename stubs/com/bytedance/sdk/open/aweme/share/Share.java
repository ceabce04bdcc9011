// Stand-in for the DouYin open SDK: the share request and the app's answer, as intent extras.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.open.aweme.base.DYMicroAppInfo;

public class Share {
    public static final String KEY_CLIENT_KEY = "client_key";
    public static final String KEY_CALLER_PACKAGE = "caller_package";
    public static final String KEY_CALLER_LOCAL_ENTRY = "caller_local_entry";
    public static final String KEY_HASH_TAG = "hash_tag";
    public static final String KEY_STATE = "state";
    public static final String KEY_VIDEO_PATHS = "video_paths";
    public static final String KEY_IMAGE_PATHS = "image_paths";
    public static final String KEY_ERROR_CODE = "error_code";

    public static class Request {
        public String mHashTag;
        public DYMediaContent mMediaContent;
        /** Comes back unchanged in the answer. */
        public String mState;
        public String callerLocalEntry;
        public int mTargetApp;
        public DYMicroAppInfo mMicroAppInfo;

        public void toBundle(Bundle bundle) {
            bundle.putString(KEY_HASH_TAG, mHashTag);
            bundle.putString(KEY_STATE, mState);
            bundle.putString(KEY_CALLER_LOCAL_ENTRY, callerLocalEntry);
            // Only the hash tag, state, caller entry and media are written, so the target app and
            // micro-app info never reach the receiving app.
            if (mMediaContent != null && mMediaContent.mMediaObject != null) {
                mMediaContent.mMediaObject.toBundle(bundle);
            }
        }
    }

    /** The app's answer: errorCode 0 when published, else a negative code. */
    public static class Response {
        public int errorCode;
        public String mState;

        public Response() {
        }

        public Response(Bundle bundle) {
            if (bundle != null) {
                errorCode = bundle.getInt(KEY_ERROR_CODE, -1);
                mState = bundle.getString(KEY_STATE);
            } else {
                errorCode = -1;
            }
        }

        public void toBundle(Bundle bundle) {
            bundle.putInt(KEY_ERROR_CODE, errorCode);
            bundle.putString(KEY_STATE, mState);
        }
    }
}
