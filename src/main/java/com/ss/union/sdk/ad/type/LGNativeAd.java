/*
 * Describes a native ad as the host app uses it. Getters expose its content: title, description,
 * images, icon, logo, app rating and size. registerViewForInteraction binds the host's own views
 * under a container and reports clicks and display through AdInteractionCallback. The dislike,
 * download-callback and download-controller methods serve feedback and downloads.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.List;
import java.util.Map;

/**
 * 原生广告对象。
 */
public interface LGNativeAd extends LGBaseAd {

    LGImage getVideoCoverImage();

    Bitmap getAdLogo();

    String getTitle();

    String getDescription();

    String getButtonText();

    int getAppScore();

    int getAppCommentNum();

    int getAppSize();

    String getSource();

    LGImage getIcon();

    List<LGImage> getImageList();

    InteractionType getInteractionType();

    int getImageMode();

    List<LGFilterWord> getFilterWords();

    /**
     * The dislike entry comes either from an activity or from a dialog the caller supplies.
     */
    LGAdDislike getDislikeDialog(Activity activity);

    LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dislikeDialog);

    IDownloadStatusController getDownloadStatusController();

    /**
     * 注册可点击的View，广告展示时回调onAdShow。
     */
    void registerViewForInteraction(ViewGroup container, View view, AdInteractionCallback callback);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionCallback callback);

    /**
     * Like the overload above, plus a view passed as the dislike button.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislike, AdInteractionCallback callback);

    void setDownloadCallback(LGAppDownloadCallback callback);

    void setActivityForDownloadApp(Activity activity);

    View getAdView();

    Map<String, Object> getMediaExtraInfo();

    /**
     * 广告的互动回调接口。
     */
    interface AdInteractionCallback {
        void onAdClicked(View view, LGNativeAd ad);

        void onAdCreativeClick(View view, LGNativeAd ad);

        void onAdShow(LGNativeAd ad);
    }

    /**
     * 下载类广告的下载控制。
     */
    interface IDownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}
