/*
 * Adapts a TTNativeAd to the LGNativeAd interface, so callers work with LG bean and callback types
 * instead of the underlying SDK types. Most methods first check whether an ad is wrapped and, if
 * not, return a neutral default: an empty string, 0, null, an empty list or UNKNOWN. Image and
 * filter-word lists are converted element by element into LGImage and LGFilterWord. Interaction
 * and download registration wrap the caller's callback in a listener that forwards each SDK event,
 * re-wrapping any TTNativeAd it passes back in a new NativeAdWrapper.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.bean.LGFilterWord;
import com.ss.union.sdk.ad.bean.LGImage;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.views.LGAdDislike;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdWrapper implements LGNativeAd {
    /**
     * The wrapped ad, set once by the constructor and never reassigned in this class; it may be
     * null, and the guards below cover that case.
     */
    private TTNativeAd nativeAd;

    NativeAdWrapper(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Returns null only when no ad is wrapped; otherwise each call builds a new LGImage around
     * whatever cover image the ad returns.
     */
    @Nullable
    @Override
    public LGImage getVideoCoverImage() {
        if (nativeAd == null) {
            return null;
        }
        return new LGImage(nativeAd.getVideoCoverImage());
    }

    @Override
    public Bitmap getAdLogo() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdLogo();
    }

    /**
     * Text getters fall back to an empty string rather than null, so callers can display the
     * result without a null check.
     */
    @Override
    public String getTitle() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getDescription();
    }

    @Override
    public String getButtonText() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getButtonText();
    }

    /**
     * Numeric getters return 0 when no ad is wrapped, which callers cannot tell apart from a real
     * zero score, count or size.
     */
    @Override
    public int getAppScore() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppScore();
    }

    @Override
    public int getAppCommentNum() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppCommentNum();
    }

    @Override
    public int getAppSize() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getAppSize();
    }

    @Override
    public String getSource() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getSource();
    }

    @Override
    public LGImage getIcon() {
        if (nativeAd == null) {
            return null;
        }
        return new LGImage(nativeAd.getIcon());
    }

    /**
     * Never returns null: a fresh empty list comes back when no ad is wrapped or the ad has no
     * image list. Otherwise each TTImage becomes one LGImage in the same order, so three SDK
     * images give a three-element list.
     */
    @Override
    public List<LGImage> getImageList() {
        List<LGImage> list = new ArrayList<>();
        if (nativeAd == null) {
            return list;
        }
        List<TTImage> ttImages = nativeAd.getImageList();
        if (ttImages == null) {
            return list;
        }

        for(TTImage ttImage: ttImages) {
            list.add(new LGImage(ttImage));
        }
        return list;
    }

    /**
     * The raw int from the SDK is mapped through InteractionType.getType; UNKNOWN is used when
     * there is no ad to ask.
     */
    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (nativeAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        return LGBaseAd.InteractionType.getType(nativeAd.getInteractionType());
    }

    @Override
    public int getImageMode() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getImageMode();
    }

    /**
     * Follows the same conversion as getImageList: a new list on every call, empty on a missing ad
     * or list, one LGFilterWord per FilterWord in order.
     */
    @Override
    public List<LGFilterWord> getFilterWords() {
        List<LGFilterWord> list = new ArrayList<>();
        if (nativeAd == null) {
            return list;
        }
        List<FilterWord> ttFilterWords = nativeAd.getFilterWords();
        if (ttFilterWords == null) {
            return list;
        }

        for(FilterWord ttFilterWord: ttFilterWords) {
            list.add(new LGFilterWord(ttFilterWord));
        }
        return list;
    }

    /**
     * Two overloads share this pattern: one asks the ad to build its own dislike dialog for the
     * activity, the other wraps a caller-supplied dialog; either result is wrapped in LGAdDislike,
     * and null is returned without an ad.
     */
    @Override
    public LGAdDislike getDislikeDialog(Activity ownerActivity) {
        if (nativeAd == null) {
            return null;
        }
        return new LGAdDislike(nativeAd.getDislikeDialog(ownerActivity));
    }

    @Override
    public LGAdDislike getDislikeDialog(TTDislikeDialogAbstract dislikeDialog) {
        if (nativeAd == null) {
            return null;
        }
        return new LGAdDislike(nativeAd.getDislikeDialog(dislikeDialog));
    }

    /**
     * Each call returns a new controller that keeps no reference to the SDK's controller. It looks
     * that controller up again on every action, so null checks happen when the action runs, not
     * when the controller is obtained.
     */
    @Override
    public IDownloadStatusController getDownloadStatusController() {
        return new IDownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                if (nativeAd == null || nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                nativeAd.getDownloadStatusController().changeDownloadStatus();
            }

            @Override
            public void cancelDownload() {
                if (nativeAd == null || nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                nativeAd.getDownloadStatusController().cancelDownload();
            }
        };
    }

    /**
     * The three registration overloads pass their views straight through, wrapping the callback in
     * a new InteractionListener each time. With no ad, nothing is registered and the callback
     * never fires.
     */
    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull View view, AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }

        nativeAd.registerViewForInteraction(container, view, new InteractionListener(callback));
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }

        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, new InteractionListener(callback));
    }

    @Override
    public void registerViewForInteraction(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, @Nullable View dislike, AdInteractionCallback callback) {
        if (nativeAd == null) {
            return;
        }

        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, dislike, new InteractionListener(callback));
    }

    /**
     * The bridge is installed only when both the ad and the callback are non-null; otherwise the
     * call does nothing.
     */
    @Override
    public void setDownloadCallback(final LGAppDownloadCallback downloadCallback) {
        if (nativeAd != null && downloadCallback != null) {
            // Each of the six download events is forwarded to the LG callback with the same
            // arguments, unchanged.
            nativeAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloadCallback.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    downloadCallback.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    downloadCallback.onInstalled(fileName, appName);
                }
            });
        }
    }

    @Override
    public void setActivityForDownloadApp(@NonNull Activity activity) {
        if (nativeAd == null) {
            return;
        }

        nativeAd.setActivityForDownloadApp(activity);
    }

    /**
     * Returns null without an ad, otherwise the SDK's view as is.
     */
    @Override
    public View getAdView() {
        if (nativeAd == null) {
            return null;
        }

        return nativeAd.getAdView();
    }

    /**
     * Returns null, not an empty map, when no ad is wrapped.
     */
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        if (nativeAd == null) {
            return null;
        }

        return nativeAd.getMediaExtraInfo();
    }

    /**
     * Non-static inner class that translates SDK interaction events into LG callbacks. Each event
     * wraps the ad it receives in a new NativeAdWrapper, so the object the callback gets is never
     * the wrapper the caller registered on, and reference comparisons between them fail.
     */
    private class InteractionListener implements TTNativeAd.AdInteractionListener {
        private LGNativeAd.AdInteractionCallback callback;

        public InteractionListener(LGNativeAd.AdInteractionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            this.callback.onAdClicked(view, new NativeAdWrapper(ad));
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            this.callback.onAdCreativeClick(view, new NativeAdWrapper(ad));
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            this.callback.onAdShow(new NativeAdWrapper(ad));
        }
    }
}
