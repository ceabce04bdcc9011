// Stand-in for the ad SDK: a loaded native ad, one picture of the slot's size with plain texts.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTNativeAd {
    private final AdSlot slot;
    private final int index;
    /**
     * Every ad has the same two fixed reasons, and the same list is passed to each dislike dialog.
     */
    private final List<FilterWord> filterWords = Arrays.asList(new FilterWord("1", "Not interested"), new FilterWord("2", "Seen it too often"));

    TTNativeAd(AdSlot slot, int index) {
        this.slot = slot;
        this.index = index;
    }

    public String getTitle() {
        return "Stand-in ad " + index;
    }

    public String getDescription() {
        return "Stand-in ad for code id " + slot.getCodeId();
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return "stand-in";
    }

    public int getAppScore() {
        return 0;
    }

    public int getAppCommentNum() {
        return 0;
    }

    public int getAppSize() {
        return 0;
    }

    public Bitmap getAdLogo() {
        // The logo is a plain gray 48 by 16 bitmap, with no image downloaded.
        Bitmap logo = Bitmap.createBitmap(48, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public TTImage getIcon() {
        return new TTImage(64, 64);
    }

    public TTImage getVideoCoverImage() {
        return new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight());
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight()));
    }

    /** One large picture. */
    public int getImageMode() {
        return 1;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_LANDING_PAGE;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, filterWords);
    }

    public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        return new TTAdDislike(dialog);
    }

    /** A landing-page ad has no download to control. */
    public DownloadStatusController getDownloadStatusController() {
        return null;
    }

    public void registerViewForInteraction(ViewGroup container, View view, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(view), null, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /** Clicks on the given views are reported; the ad counts as shown once registered. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislike, final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        if (dislike != null) {
            dislike.setOnClickListener(v -> new TTAdDislike(container.getContext(), filterWords).showDislikeDialog());
        }
        // The show is reported at once, on registration, whether or not the views are ever on
        // screen.
        listener.onAdShow(this);
    }

    /** A stand-in ad downloads nothing: the listener only hears that it is idle. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /** Only video ads have a view of their own. */
    public View getAdView() {
        return null;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return new HashMap<>();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}
