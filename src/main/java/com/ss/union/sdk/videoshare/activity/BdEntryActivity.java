/*
 * Receives the DouYin app's answer to a share. It reports success or the error code to stats and
 * to the pending share callback, then releases the pending share. Before finishing, it opens the
 * share's backClassName when one is set.
 */
package com.ss.union.sdk.videoshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.launcher.EventReporter;
import com.ss.union.sdk.videoshare.VideoShareManager;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

/**
 * The page the DouYin app answers a share to (DouYinShareHandler's callerLocalEntry): tells the
 * pending share callback, releases the share and opens the share's backClassName, if any.
 */
public class BdEntryActivity extends Activity {

    private EventReporter statsReporter = new EventReporter("Light_GAME");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The answer arrives as the intent's extras.
        Share.Response response = new Share.Response(getIntent().getExtras());
        VideoShareManager manager = VideoShareManager.getInstance();
        LGDouYinShareCallback callback = manager.getDouYinShareCallback();
        LGDouYinShareDTO dto = manager.getDouYinShareDto();
        LGDouYinShareResult result = new LGDouYinShareResult();
        // setErrno also takes the message the result's map holds for this code.
        result.setErrno(response.errorCode);
        // Zero is the share SDK's success code; any other value takes the failure path.
        if (response.errorCode == 0) {
            // the request's state is the share type's name
            boolean image = LGDouYinShareDTO.Type.PICTURE.getName().equals(response.mState);
            statsReporter.reportEventType(this, "share_douyin",
                    image ? "douyin_share_type_image_success" : "douyin_share_type_video_success");
            if (callback != null) {
                callback.onSuc(result);
            }
        } else {
            // The user sees the result's message, and stats get the code together with its text
            // from the reporter's table.
            ToastUtils.show(this, result.getErrMsg());
            statsReporter.reportEventCode(this, "share_douyin_error_code",
                    EventReporter.DouyinErrorMessages.messages.get(response.errorCode), response.errorCode);
            if (callback != null) {
                callback.onFail(result);
            }
        }
        // The DTO was read into a local before the release, so backClassName stays readable below.
        manager.releaseDouYinShare();
        if (dto != null && !TextUtils.isEmpty(dto.backClassName)) {
            startActivity(new Intent().setClassName(this, dto.backClassName));
        }
        // This page sets no layout of its own and closes right after dispatching.
        finish();
    }
}
