package com.ss.union.sdk.videoshare.capture;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * The screen-record flow of MobileActivity: asks the system for screen capture, hands a granted
 * projection to the recorder, reports a refusal as cancelled (-1004), then closes the activity.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureFragment extends Fragment {
    /**
     * Any value works, as long as onActivityResult checks the same one.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    /** ScreenRecorder 主线程的失败通知 */
    private static final int MSG_SCREEN_RECORD_NOTIFY = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment still gets the result of the request made before.
        if (savedInstanceState == null) {
            startActivityForResult(getProjectionManager().createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // null unless the user allowed the capture
        MediaProjection projection = getProjectionManager().getMediaProjection(resultCode, data);
        if (projection != null) {
            VideoShareManager.getInstance().setMediaProjection(projection);
        } else {
            LGScreenRecordResult result = new LGScreenRecordResult();
            result.setErrno(-1004);
            MessageHandler handler = VideoShareManager.getInstance().getScreenRecordHandler();
            // Without a handler, the refusal is reported nowhere.
            if (handler != null) {
                handler.obtainMessage(MSG_SCREEN_RECORD_NOTIFY, result).sendToTarget();
            }
        }
        // The activity is closed on both outcomes, after the result has been passed on.
        getActivity().finish();
    }

    private MediaProjectionManager getProjectionManager() {
        // Needs the fragment attached, because getActivity() is null otherwise.
        return (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
