/*
 * Declares how the three kinds of ads are loaded: each load call takes a DTO describing the
 * request and a listener. The listener receives either an error code with a message, or the loaded
 * ad objects. Results come only through the listener, never as return values.
 */
package com.ss.union.sdk.ad;

import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import java.util.List;

/**
 * 广告加载入口：每种广告由其DTO描述。
 */
public interface LGAdManager {

    void loadRewardVideoAd(LGRewardVideoAdDTO rewardVideoAdDTO, RewardVideoAdListener listener);

    void loadFullScreenVideoAd(LGFullScreenVideoAdDTO fullScreenVideoAdDTO, FullScreenVideoAdListener listener);

    void loadNativeAd(LGNativeBannerAdDTO nativeBannerAdDTO, NativeAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(LGRewardVideoAd rewardVideoAd);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(LGFullScreenVideoAd fullScreenVideoAd);
    }

    interface NativeAdListener {
        void onError(int code, String message);

        /**
         * Native loads deliver a list, since one request can ask for several ads.
         */
        void onNativeAdLoad(List<LGNativeAd> nativeAds);
    }
}
