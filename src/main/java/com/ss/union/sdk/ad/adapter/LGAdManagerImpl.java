/*
 * Implements LGAdManager on top of the ad SDK. Each load method builds an AdSlot from the shared
 * DTO fields through slotBuilder, adds the fields of its own kind, creates a TTAdNative for the
 * DTO's context and starts the load. The anonymous listener then passes errors through unchanged
 * and wraps each loaded ad in its adapter class before handing it to the caller's listener.
 * Notices that a video has been cached are ignored.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each DTO into an AdSlot, loads through the ad SDK and hands back the wrapped ads.
 */
public class LGAdManagerImpl implements LGAdManager {

    @Override
    public void loadRewardVideoAd(LGRewardVideoAdDTO dto, final RewardVideoAdListener listener) {
        // Reward ads add the user id, the reward amount and name, and the DTO's extra (sent as
        // media extra) to the shared settings.
        AdSlot adSlot = slotBuilder(dto)
                .setUserID(dto.userID)
                .setRewardAmount(dto.rewardAmount)
                .setRewardName(dto.rewardName)
                .setMediaExtra(dto.extra)
                .build();
        // A new TTAdNative is made for every request, from the context carried in the DTO.
        createAdNative(dto).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Error codes and messages come from the ad SDK and are passed on unchanged.
                listener.onError(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The caller receives only the wrapper, never the raw ad SDK object.
                listener.onRewardVideoAdLoad(new RewardVideoAdWrapper(ad));
            }

            // The cached notice is ignored; the caller learns about the ad from
            // onRewardVideoAdLoad alone.
            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(LGFullScreenVideoAdDTO dto, final FullScreenVideoAdListener listener) {
        // Full-screen ads use only the shared settings, with nothing of their own added.
        createAdNative(dto).loadFullScreenVideoAd(slotBuilder(dto).build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                listener.onFullScreenVideoAdLoad(new FullScreenVideoAdWrapper(ad));
            }

            // As with reward ads, the cached notice is dropped.
            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    @Override
    public void loadNativeAd(LGNativeBannerAdDTO dto, final NativeAdListener listener) {
        // Native ads add only the type value of the DTO's nativeAdType.
        AdSlot adSlot = slotBuilder(dto)
                .setNativeAdType(dto.nativeAdType.getType())
                .build();
        createAdNative(dto).loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // Each ad is wrapped in order into a new list, so an empty result reaches the
                // caller as an empty list.
                List<LGNativeAd> nativeAds = new ArrayList<>();
                for (TTNativeAd ad : ads) {
                    nativeAds.add(new NativeAdWrapper(ad));
                }
                listener.onNativeAdLoad(nativeAds);
            }
        });
    }

    private static TTAdNative createAdNative(LGBaseConfigAdDTO dto) {
        // Goes through the ad SDK's global manager, so that SDK has to be set up before any load.
        return TTAdSdk.getAdManager().createAdNative(dto.context);
    }

    /** The settings every kind shares; the image size only when the caller chose one. */
    private static AdSlot.Builder slotBuilder(LGBaseConfigAdDTO dto) {
        // Code id, deep-link support (supDeekLink), ad count and orientation are set for every
        // kind of ad.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(dto.codeID)
                .setSupportDeepLink(dto.supDeekLink)
                .setAdCount(dto.requestAdCount)
                .setOrientation(dto.videoPlayOrientation);
        // Without a chosen size, the AdSlot keeps its own default image size.
        if (dto.expectedImageSize != null) {
            builder.setImageAcceptedSize(dto.expectedImageSize.width, dto.expectedImageSize.height);
        }
        return builder;
    }
}
