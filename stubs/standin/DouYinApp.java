// Stand-in for the DouYin app: publishes the shared files and answers the caller's entry activity.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * Started by TiktokOpenApi.share with the request as extras. Answers, by starting the caller's
 * callerLocalEntry activity, with the request's state and error code -4 (auth denied) without a
 * client key, 0 when every shared file can be read, else -1.
 */
public class DouYinApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        ArrayList<String> paths = request.getStringArrayListExtra(Share.KEY_VIDEO_PATHS);
        if (paths == null) {
            paths = request.getStringArrayListExtra(Share.KEY_IMAGE_PATHS);
        }
        Share.Response response = new Share.Response();
        response.mState = request.getStringExtra(Share.KEY_STATE);
        if (TextUtils.isEmpty(request.getStringExtra(Share.KEY_CLIENT_KEY))) {
            response.errorCode = -4;
        } else {
            response.errorCode = paths != null && !paths.isEmpty() && readable(paths) ? 0 : -1;
        }
        Bundle answer = new Bundle();
        response.toBundle(answer);
        startActivity(new Intent()
                .setClassName(request.getStringExtra(Share.KEY_CALLER_PACKAGE),
                        request.getStringExtra(Share.KEY_CALLER_LOCAL_ENTRY))
                .putExtras(answer));
        finish();
    }

    private static boolean readable(ArrayList<String> paths) {
        for (String path : paths) {
            if (!new File(path).canRead()) {
                return false;
            }
        }
        return true;
    }
}
