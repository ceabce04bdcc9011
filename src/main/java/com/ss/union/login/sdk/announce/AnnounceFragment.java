/*
 * Shows a list of announcements, one item per fragment instance; an item is a notice, a version
 * update or a user agreement. Each instance reads the whole list and its own index from its
 * arguments and loads the item's pageUrl in a WebView with its own client. When that exact URL
 * finishes loading, it passes the item's fields to the page through a script call. The action
 * button and back press move on by handing a new instance at index + 1 to showFragment, and finish
 * the host activity after the last item. Update items bind a download keyed by their URL and start
 * it on the first button click. Shows, clicks and back presses are reported through EventTracker,
 * and onDestroy unbinds the download and tears down the WebView and JsBridge.
 */
package com.ss.union.login.sdk.announce;

import static com.ss.union.login.sdk.activity.MobileActivity.BUNDLE_ANNOUNCE_KEY;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.DownloadStatusChangeListener;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.union.game.sdk.JsBridge;
import com.ss.union.gamecommon.base.BaseFragment;
import com.ss.union.gamecommon.util.BackPressHelper;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.browser.settings.WebViewConfigurator;
import com.ss.union.sdk.article.base.launcher.ArticleOpener;
import com.ss.union.sdk.common.stats.AnnounceRecorder;
import com.ss.union.sdk.common.event.EventTracker;
import com.ss.union.sdk.download.DownloadManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceFragment extends BaseFragment implements BackPressHelper.BackPressHandler {
    public static final String TAG = AnnounceFragment.class.getSimpleName();

    private Activity activity;
    private WebView webView;
    private TextView titleView;
    private Button actionButton;
    private ImageView userAgreementSwitch;
    private LinearLayout userAgreementLayout;
    private TextView userAgreementText;
    private ArrayList<AnnounceInfo> announces;
    private AnnounceInfo currentAnnounce;
    /**
     * Position of currentAnnounce in announces, read from the arguments in onActivityCreated.
     */
    private int currentIndex;
    /**
     * Starts as accepted, and tapping the agreement row only flips it and its icon. It does not
     * block moving on; it is sent only as error_code on window_click for agreement items (0
     * accepted, 1 declined).
     */
    private boolean agreementAccepted = true;

    /**
     * Stays 0 unless setupDownloadListener derives an id from the download URL; onUpdateClick and
     * cancelDownload use whatever value it holds.
     */
    private long downloadId = 0;
    /**
     * Makes the download action fire at most once per fragment instance.
     */
    private boolean updateClicked = false;
    protected JsBridge jsBridge;

    public static final String KEY_GAME_ANNOUNCE_INDEX = "index";

    /**
     * The list and start index travel in the arguments, which the framework keeps when it
     * re-creates the fragment; each following instance gets the same list with the next index.
     */
    public static AnnounceFragment newInstance(ArrayList<AnnounceInfo> announces, int index) {
        AnnounceFragment fragment = new AnnounceFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_ANNOUNCE_KEY, announces);
        args.putInt(KEY_GAME_ANNOUNCE_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Only inflates and looks up views; binding waits for onActivityCreated, when the
        // arguments and host activity are at hand.
        View view = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "tt_ss_fragment_announce_pop"),
                container, false);

        webView = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "webview"));
        titleView = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "announce_title"));
        actionButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "action_btn"));
        userAgreementLayout = view.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "user_agreement_layout"));
        userAgreementSwitch = view.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "user_agreement_switch"));
        userAgreementText = view.findViewById(ResourceUtils.getInstance()
                .getResourceId("id", "user_agreement_btn"));

        return view;
    }

    public AnnounceInfo getCurrentAnnounce() {
        return currentAnnounce;
    }

    /**
     * Example with three items: at index 2 the check 2 >= 2 finishes the host activity, while at
     * index 0 a new instance for index 1 is handed to showFragment.
     */
    public void showNextAnnounce() {
        if (currentIndex >= announces.size() - 1) {
            closeIfNotFinished();
            return;
        }

        AnnounceFragment next = newInstance(announces, currentIndex + 1);
        showFragment(next);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for closeIfNotFinished, reportEvent and the download calls, which use it after this
        // point.
        activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle args = getArguments();
        // Without a list there is nothing to show, so the whole host activity is closed rather
        // than just this fragment.
        if (args == null || args.getParcelableArrayList(BUNDLE_ANNOUNCE_KEY) == null) {
            closeIfNotFinished();
            return;
        }

        announces = args.getParcelableArrayList(BUNDLE_ANNOUNCE_KEY);
        currentIndex = args.getInt(KEY_GAME_ANNOUNCE_INDEX);
        // An empty list or a negative index leaves currentAnnounce null, which the next check
        // turns into closing the activity.
        if (announces.size() > 0 && currentIndex >= 0) {
            currentAnnounce = announces.get(currentIndex);
        }
        // The page URL is the item's content, so an item without one also closes the activity.
        if (currentAnnounce == null || TextUtils.isEmpty(currentAnnounce.pageUrl)) {
            closeIfNotFinished();
            return;
        }

        // Binding first installs the custom WebViewClient and the JsBridge, so the load below
        // already goes through them and onPageFinished can send the notice data.
        bindAnnounce();

        webView.loadUrl(currentAnnounce.pageUrl);

        AnnounceRecorder.getInstance(getActivity()).record(currentAnnounce);

        // Reported once per instance, after the page load has been started.
        reportEvent("window_show");
    }

    private void bindAnnounce() {
        setupWebView();
        titleView.setText(currentAnnounce.title);
        // An empty buttonText keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(currentAnnounce.buttonText)) {
            actionButton.setText(currentAnnounce.buttonText);
        }
        // The agreement row is made visible only for agreement items; for other items its
        // visibility stays as the layout sets it.
        if (currentAnnounce.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.code) {
            userAgreementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentAnnounce.agreementText)) {
                userAgreementText.setText(currentAnnounce.agreementText);
            }
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update items start their download and still move on. The event below still
                // describes this item, because currentAnnounce on this instance is unchanged.
                if (currentAnnounce.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
                    onUpdateClick();
                }
                showNextAnnounce();
                reportEvent("window_click");
            }
        });
        userAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                agreementAccepted = !agreementAccepted;
                if (agreementAccepted) {
                    userAgreementSwitch
                            .setImageResource(
                                    ResourceUtils.getInstance().getResourceId("drawable", "tt_ss_agree_user_agreement")
                            );
                } else {
                    userAgreementSwitch
                            .setImageResource(
                                    ResourceUtils.getInstance().getResourceId("drawable", "tt_ss_deny_user_agreement")
                            );
                }
            }
        });
        // The bridge is tied to this WebView and fragment; onDestroy clears both references before
        // dropping it.
        jsBridge = AppData.getInstance().createJsBridge(getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);
        setupDownloadListener();
    }

    private void setupWebView() {
        WebViewConfigurator.with(getActivity()).setEnabled(true).apply(webView);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // For apps targeting API 21 and up, WebView blocks HTTP content on HTTPS pages by
            // default; compatibility mode lets the page load some of it.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new AnnounceWebViewClient());
    }

    /**
     * Binds only update items that have both a download URL and a package name; otherwise
     * downloadId stays 0.
     */
    private void setupDownloadListener() {
        if (currentAnnounce.type != AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
            return;
        }
        if (TextUtils.isEmpty(currentAnnounce.downloadUrl)
                || TextUtils.isEmpty(currentAnnounce.packageName)) {
            return;
        }

        final String downloadUrl = currentAnnounce.downloadUrl ;
        String packageName = currentAnnounce.packageName;
        String appName = currentAnnounce.appName;

        int hash = downloadUrl.hashCode();
        // Makes the URL's hash code non-negative, for example -12345 becomes 12345;
        // Integer.MIN_VALUE stays negative because its int negation overflows to itself.
        downloadId = hash < 0 ? -hash : hash;

        // Every callback only logs; download progress is not shown in this fragment's views.
        DownloadStatusChangeListener downloadStatusChangeListener = new DownloadStatusChangeListener() {
            @Override
            public void onIdle() {
                Logger.i(TAG, "onIdle");
            }

            @Override
            public void onDownloadStart(DownloadModel downloadModel,
                    DownloadController downloadController) {
                Logger.i(TAG, "DownloadListenerForBtn onDownloadStart");
            }

            @Override
            public void onDownloadActive(DownloadShortInfo downloadShortInfo, int percent) {
                Logger.i(TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
            }

            @Override
            public void onDownloadPaused(DownloadShortInfo downloadShortInfo, int percent) {
                Logger.i(TAG, "DownloadListenerForBtn onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(DownloadShortInfo downloadShortInfo) {
                Logger.i(TAG, "DownloadListenerForBtn onDownloadFailed");
            }

            @Override
            public void onInstalled(DownloadShortInfo downloadShortInfo) {
                Logger.i(TAG, "DownloadListenerForBtn onInstalled");
            }

            @Override
            public void onDownloadFinished(DownloadShortInfo downloadShortInfo) {
                Logger.e(TAG, "DownloadListenerForBtn onDownloadFinished");
            }
        };

        // Binds the same id that onUpdateClick sends its action for and cancelDownload unbinds.
        DownloadManager.getDefault().bindDownload(activity, downloadId, downloadUrl,
                packageName, appName, currentAnnounce.downloadExtra, downloadStatusChangeListener);
        DownloadManager.getDefault().setAutoInstallIntercept(activity, true /* intercept */);
    }

    private void onUpdateClick() {
        if (updateClicked) {
            return;
        }
        DownloadManager.getDefault().sendDownloadAction(downloadId, currentAnnounce.extValue, -1L,
                currentAnnounce.noticeId, "update_window", "");
        updateClicked = true;
    }

    /**
     * 与h5进行交互，向h5传递数据
     */
    private void sendNoticeInfo() {
        // Called from onPageFinished only for the item's own pageUrl. If a put fails, the JSON
        // built so far is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image", currentAnnounce.image);
            jsonObject.put("content", currentAnnounce.content);
            jsonObject.put("image_link", currentAnnounce.imageLink);
            jsonObject.put("image_last_link", currentAnnounce.imageLastLink);
            jsonObject.put("content_last_link", currentAnnounce.contentLastLink);
            SharedPreferences sharedPreferences = getContext()
                    .getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            // The device id comes from the private "game_applog_stats" preferences and is an empty
            // string when none is stored.
            jsonObject.put("device_id", sharedPreferences.getString("device_id", ""));
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException:" + e.getMessage());
        }
        // The JSON text is placed directly as the argument of the page's noticeInfo function, so
        // the page receives an object literal, not a string.
        evaluateScript("javascript:ToutiaoJSBridge.noticeInfo(" + jsonObject.toString() + ");");
    }

    //执行一段js代码
    private void evaluateScript(String script) {
        // On API 19 and up the script runs through evaluateJavascript and its result is only
        // logged; older versions load it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    logValue((String) o);
                }

                public void logValue(String value) {
                    Logger.i(TAG, "value:" + value);
                }
            });
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * The press counts as handled and moves on like the action button, but never starts an update
     * download.
     */
    @Override
    public boolean onBackPressed() {
        reportEvent("window_back");
        showNextAnnounce();
        return true;
    }

    private void cancelDownload() {
        DownloadManager.getDefault().unbindDownload(downloadId);
    }

    /**
     * 上报事件
     *
     * @param eventName 事件名称
     */
    private void reportEvent(final String eventName) {
        // Items of any other type get an empty window type, and error_code is added only to
        // window_click on agreement items.
        JSONObject jsonObject = new JSONObject();
        String windowType = "";
        if (currentAnnounce.type == AnnounceInfo.AnnounceType.ANNOUNCE.code) {
            windowType = "activity_window";
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
            windowType = "update_window";
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.code) {
            windowType = "authorize_window";
        }
        try {
            if (eventName.equals("window_click") && windowType.equals("authorize_window")) {
                jsonObject.put("error_code", agreementAccepted ? 0 : 1);
            }
            jsonObject.put("event_type_value", windowType);
            jsonObject.put("notice_id", currentAnnounce.noticeId);
        } catch (JSONException e) {
            Logger.i(TAG, "JSONException:" + e.getMessage());
        }
        EventTracker.onEvent(activity, "Light_GAME", eventName, currentAnnounce.extValue, jsonObject);
    }

    /**
     * Finishes the host activity, not just this fragment, and only if it is not already finishing.
     */
    private void closeIfNotFinished() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy()");
        // Unbinds with downloadId even when no download was bound, in which case the id is 0.
        cancelDownload();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            // The bridge is cleared only inside this branch, that is, only when a WebView existed.
            if (jsBridge != null) {
                jsBridge.setFragment(null);
                jsBridge.setWebView(null);
                jsBridge = null;
            }
        }
    }

    /**
     * Keeps navigation inside the announcement: HTTP(S) links load in place, the custom scheme
     * goes to the JsBridge, and most other URLs are consumed without loading.
     */
    class AnnounceWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.i(TAG, "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Logger.i(TAG, "shouldOverrideUrlLoading " + url);

            if (ArticleOpener.isHttpUrl(url)) {
                return false;
            }

            try {
                final Uri parsedUri = Uri.parse(url);
                // The custom scheme is passed to the JsBridge when one exists, and bridge errors
                // are only logged. Any other non-HTTP scheme is consumed without loading. If
                // anything else in this block throws, the false below lets the WebView load the
                // URL itself.
                if ("bytedance".equals(parsedUri.getScheme())) {
                    if (jsBridge != null) {
                        try {
                            jsBridge.handleUri(parsedUri);
                        } catch (Exception e) {
                            Logger.d(TAG, "TTAndroidObj handleUri exception: " + e);
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description,
                final String failingUrl) {
            Logger.e(TAG, "errorCode: " + errorCode
                    + " description: " + description
                    + "failingUrl: " + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url,
                final boolean isReload) {
            if (Logger.isDebug()) {
                Logger.v(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.v(TAG, "onPageFinished:" + url);
            // Only the item's own page triggers sendNoticeInfo; a redirect or a different finished
            // URL does not.
            if (url.equals(currentAnnounce.pageUrl)) {
                sendNoticeInfo();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.v(TAG, "onPageStarted " + url);
        }
    }
}
