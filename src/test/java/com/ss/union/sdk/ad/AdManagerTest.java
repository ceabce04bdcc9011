/*
 * Loads ads through LGSDK.getAdManager() with a started SDK and checks what listeners and
 * interaction callbacks receive. Each test records callback names in events and loaded ads in
 * loaded. Both lists start empty for each test, because JUnit makes a new instance per test
 * method. dto fills in the activity and code id. Each load is followed by idling the main looper
 * before loaded is read. The tests cover a reward video, a full-screen video, native banners with
 * a requested count and image size, and an empty code id.
 */
package com.ss.union.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.cysaren.jinx.testing.TestHost;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads through LGSDK.getAdManager(). */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Callback names in arrival order; assertions compare the whole list, so a missing, extra or
     * reordered callback fails.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Ads handed to load listeners, held as Object so every ad kind fits; each test casts back to
     * its own type.
     */
    private final List<Object> loaded = new ArrayList<>();
    private Activity activity;

    /**
     * Runs before each test: a fresh SDK start and a set-up activity, which the DTOs use as
     * context and the ads are shown in.
     */
    @Before
    public void startSdk() {
        TestHost.initSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rewardVideoPlaysThroughAndGrantsTheDtosReward() {
        LGRewardVideoAdDTO dto = dto(new LGRewardVideoAdDTO(), "901121365");
        // The amount and name set here must come back unchanged in onRewardVerify.
        dto.rewardAmount = 50;
        dto.rewardName = "gold";
        LGSDK.getAdManager().loadRewardVideoAd(dto, new LGAdManager.RewardVideoAdListener() {
            public void onError(int code, String message) { events.add("error"); }
            public void onRewardVideoAdLoad(LGRewardVideoAd ad) { loaded.add(ad); }
        });
        // Delivers the load result to the listener; loaded is read only after this.
        shadowOf(Looper.getMainLooper()).idle();

        LGRewardVideoAd ad = (LGRewardVideoAd) loaded.get(0);
        ad.setInteractionCallback(new LGRewardVideoAd.InteractionCallback() {
            public void onAdVideoBarClick() { events.add("bar"); }
            public void onAdClose() { events.add("close"); }
            public void onAdShow() { events.add("show"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError() { events.add("error"); }
            public void onRewardVerify(boolean verified, int amount, String name) { events.add("reward " + verified + " " + amount + " " + name); }
        });
        // The whole playback is recorded by the next line: show, completion, the verified reward
        // after completion, then close.
        ad.showRewardVideoAd(activity);
        assertEquals(List.of("show", "complete", "reward true 50 gold", "close"), events);
    }

    @Test
    public void fullScreenVideoLoadsAndPlays() {
        LGSDK.getAdManager().loadFullScreenVideoAd(dto(new LGFullScreenVideoAdDTO(), "901121375"), new LGAdManager.FullScreenVideoAdListener() {
            public void onError(int code, String message) { events.add("error"); }
            public void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad) { loaded.add(ad); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        LGFullScreenVideoAd ad = (LGFullScreenVideoAd) loaded.get(0);
        // The full-screen ad reports a landing-page interaction type.
        assertEquals(LGBaseAd.InteractionType.LANDING_PAGE, ad.getInteractionType());
        ad.setInteractionCallback(new LGFullScreenVideoAd.InteractionCallback() {
            public void onAdVideoBarClick() { events.add("bar"); }
            public void onAdClose() { events.add("close"); }
            public void onAdShow() { events.add("show"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onSkippedVideo() { events.add("skip"); }
        });
        ad.showFullScreenVideoAd(activity);
        // No skip and no error: the video plays to completion before closing.
        assertEquals(List.of("show", "complete", "close"), events);
    }

    @Test
    public void nativeBannersComeAsManyAsAskedWithTheAskedImageSize() {
        LGNativeBannerAdDTO dto = dto(new LGNativeBannerAdDTO(), "901121423");
        dto.requestAdCount = 2;
        // With the default expected size the first image must be 600 by 257, as checked below.
        dto.expectedImageSize = LGNativeBannerAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
        LGSDK.getAdManager().loadNativeAd(dto, new LGAdManager.NativeAdListener() {
            public void onError(int code, String message) { events.add("error"); }
            public void onNativeAdLoad(List<LGNativeAd> ads) { loaded.addAll(ads); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, loaded.size());
        LGNativeAd ad = (LGNativeAd) loaded.get(0);
        // The description carries the code id, tying the ad to this request.
        assertTrue(ad.getDescription().contains("901121423"));
        assertEquals(600, ad.getImageList().get(0).getWidth());
        assertEquals(257, ad.getImageList().get(0).getHeight());
        assertEquals(LGBaseAd.InteractionType.LANDING_PAGE, ad.getInteractionType());

        FrameLayout container = new FrameLayout(activity);
        View button = new View(activity);
        container.addView(button);
        // The button sits inside the registered container; events must read show then clicked,
        // both with the ad's title, and the plain button must not produce a creative click.
        ad.registerViewForInteraction(container, button, new LGNativeAd.AdInteractionCallback() {
            public void onAdClicked(View view, LGNativeAd clicked) { events.add("clicked " + clicked.getTitle()); }
            public void onAdCreativeClick(View view, LGNativeAd clicked) { events.add("creative"); }
            public void onAdShow(LGNativeAd shown) { events.add("show " + shown.getTitle()); }
        });
        button.performClick();
        // Show comes before click, so registering the view reports the ad as shown without any
        // click.
        assertEquals(List.of("show " + ad.getTitle(), "clicked " + ad.getTitle()), events);
    }

    @Test
    public void anEmptyCodeIdIsAnError() {
        // An empty code id must give exactly one error and no loaded ad.
        LGSDK.getAdManager().loadRewardVideoAd(dto(new LGRewardVideoAdDTO(), ""), new LGAdManager.RewardVideoAdListener() {
            public void onError(int code, String message) { events.add("error"); }
            public void onRewardVideoAdLoad(LGRewardVideoAd ad) { events.add("loaded"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // A single error entry also proves onRewardVideoAdLoad was never called.
        assertEquals(List.of("error"), events);
    }

    /**
     * Generic so each DTO subtype comes back typed for its own fields; it reads activity, so it
     * only works after startSdk has run.
     */
    private <T extends LGBaseConfigAdDTO> T dto(T dto, String codeId) {
        dto.context = activity;
        dto.codeID = codeId;
        return dto;
    }
}
