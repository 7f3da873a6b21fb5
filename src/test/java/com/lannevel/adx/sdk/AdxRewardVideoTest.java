/*
 * Tests the ADX rewarded-video path against the shared server: loading, which starts a portrait or
 * landscape player screen, then the countdown, the reward, the end card, tracking hits and the
 * landing page. It also covers a cached ad with its request params removed, one helper meeting
 * several no-fill answers in a row, and a placeholder fill that hands the slot to another network.
 * Each test opens a host activity and waits for the SDK config. recorder logs every listener and
 * interaction callback into events, and hands the loaded ad back through a one-element array.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lannevel.adx.sdk.base.model.AdAdxDate;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ADXRewardHelper;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoLandscapeActivity;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoPlayer;
import com.lannevel.adx.sdk.source.adx.ui.X5WebViewActivity;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdxRewardVideoTest extends ServedTest {
    private final List<String> events = new ArrayList<>();
    private Activity host;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Await.until(() -> AdTool.getAdTool().getAdxManager().getConfig() != null);
    }

    /**
     * Returns a listener that logs errors and, on load, stores the ad in loaded[0] and attaches an
     * interaction listener. That listener logs show, "click " plus the type, close, complete and
     * reward.
     */
    private LiquidRewardVideoAd.RewardVideoAdListener recorder(LiquidRewardVideoAd[] loaded) {
        return new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onLoad(LiquidRewardVideoAd ad) {
                loaded[0] = ad;
                ad.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
                    public void onAdShow() {
                        events.add("show");
                    }

                    public void onAdClick(int type) {
                        events.add("click " + type);
                    }

                    public void onAdClose() {
                        events.add("close");
                    }

                    public void onVideoComplete() {
                        events.add("complete");
                    }

                    public void onRewardVerify() {
                        events.add("reward");
                    }
                });
            }
        };
    }

    @Test
    public void aRewardVideoPlaysCountsDownRewardsAndLeadsToItsLandingPage() throws Exception {
        LiquidRewardVideoAd[] loaded = new LiquidRewardVideoAd[1];
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(new LiquidAdSlot.Builder().setSlotId(52102).build(), recorder(loaded));
        // the listener hears of the fill on the network's thread just before the screen starts
        Await.until(() -> loaded[0] != null && shadowOf(host).peekNextStartedActivity() != null);
        // the bid request reached the exchange as JSON, though it was sent gzipped
        assertEquals(52102, server.ads.bidRequests.get(server.ads.bidRequests.size() - 1).getLong("slot_id"));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), started.getComponent().getClassName());
        // Takes hit counts for the three tracking paths before the screen starts. Each later wait
        // then expects exactly one more hit, whatever earlier tests sent.
        int imp = server.hits("/ad/track/imp");
        int finish = server.hits("/ad/track/finish");
        int click = server.hits("/ad/track/click");
        // setup() takes the screen through its start lifecycle, and that fires the show callback
        // checked next.
        RewardVideoActivity screen = Robolectric.buildActivity(RewardVideoActivity.class, started).setup().get();
        assertTrue(events.contains("show"));
        Await.until(() -> server.hits("/ad/track/imp") == imp + 1);
        ((RewardVideoPlayer) screen.findViewById(R.id.reward_ad_video)).onStatePreparing();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reward_ad_countdown_container).getVisibility());

        // the 15 s countdown ends: reward, completion, the end card and its trackers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(events.contains("reward") && events.contains("complete"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reward_ad_cover).getVisibility());
        Await.until(() -> server.hits("/ad/track/finish") == finish + 1);

        // Clicking the end card reports a click of type 1 and starts the landing page.
        screen.findViewById(R.id.reward_ad_cover).performClick();
        assertTrue(events.contains("click 1"));
        Intent landing = shadowOf(screen).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/ad/landing.html", landing.getStringExtra("url"));
        Await.until(() -> server.hits("/ad/track/click") == click + 1);
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, landing).setup().get();
        // The landing screen has loaded the ad's URL into its WebView.
        assertEquals(server.baseUrl() + "/ad/landing.html", shadowOf((WebView) page.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
        // the ad names no complaint page, so the page offers no complaint link
        assertEquals(View.GONE, page.findViewById(R.id.ad_complaint).getVisibility());

        // The close button reports close and finishes the player screen.
        screen.findViewById(R.id.reward_ad_close).performClick();
        assertTrue(events.contains("close") && screen.isFinishing());
    }

    @Test
    public void aLandscapeRequestPlaysInTheLandscapeScreen() {
        AdRequestParams params = new AdRequestParams();
        params.setSlotId(52101);
        // Orientation 0 chooses the landscape screen, and 1 the portrait one, as the loop in the
        // cached-ad test also shows.
        params.setOrientation(0);
        LiquidRewardVideoAd[] loaded = new LiquidRewardVideoAd[1];
        // Calls the helper directly with the current config and a 3000 timeout, skipping the
        // manager's choice of source.
        new ADXRewardHelper().loadReward(params, AdTool.getAdTool().getAdxManager().getConfig(), 3000, recorder(loaded));
        Await.until(() -> loaded[0] != null && shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoLandscapeActivity.class.getName(), started.getComponent().getClassName());
        RewardVideoLandscapeActivity screen = Robolectric.buildActivity(RewardVideoLandscapeActivity.class, started).setup().get();
        ((RewardVideoPlayer) screen.findViewById(R.id.reward_ad_video)).onStateAutoComplete();
        assertTrue(events.contains("reward") && events.contains("complete"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reward_ad_cover).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.reward_ad_countdown_container).getVisibility());
    }

    @Test
    public void aCachedAdWithoutRequestParamsStillPlaysInEitherScreen() {
        // Runs once for portrait (1) and once for landscape (0). events is cleared so each pass
        // checks only its own show.
        for (int orientation : new int[]{1, 0}) {
            events.clear();
            AdRequestParams params = new AdRequestParams();
            params.setSlotId(52101);
            params.setOrientation(orientation);
            LiquidRewardVideoAd[] loaded = new LiquidRewardVideoAd[1];
            new ADXRewardHelper().loadReward(params, AdTool.getAdTool().getAdxManager().getConfig(), 3000, recorder(loaded));
            Await.until(() -> loaded[0] != null && shadowOf(host).peekNextStartedActivity() != null);
            ((AdAdxDate) loaded[0]).setAdRequestParams(null);
            Intent started = shadowOf(host).getNextStartedActivity();
            Class<? extends Activity> type = orientation == 0 ? RewardVideoLandscapeActivity.class : RewardVideoActivity.class;
            Activity screen = Robolectric.buildActivity(type, started).setup().get();
            assertTrue(events.contains("show") && !screen.isFinishing());
        }
    }

    @Test
    public void oneRewardHelperReportsEachNoFillOnceAndALaterFillCleanly() {
        // One helper instance serves all three answers, so leftover state from a failed load must
        // not repeat an error or block the fill.
        ADXRewardHelper helper = new ADXRewardHelper();
        LiquidRewardVideoAd[] loaded = new LiquidRewardVideoAd[1];
        // no bid, then a bid without its native part, then a video
        for (String fill : new String[]{"none", "bare", "video"}) {
            server.ads.fills.put(52101L, fill);
            AdRequestParams params = new AdRequestParams();
            params.setSlotId(52101);
            int before = events.size();
            helper.loadReward(params, AdTool.getAdTool().getAdxManager().getConfig(), 3000, recorder(loaded));
            // Waits until this answer produces either an error entry or a loaded ad.
            Await.until(() -> events.size() > before || loaded[0] != null, events::toString);
        }
        server.ads.fills.remove(52101L);
        Await.requestsDone();
        // No bid and a bid without its native part each give exactly one 40011. The later video
        // fills without adding an error.
        assertEquals(List.of("error 40011", "error 40011"), events);
        assertTrue(loaded[0] != null);
    }

    @Test
    public void aPlaceholderHandsTheSlotToTheNetworkItNames() {
        // The placeholder fill names another network. The ADX load then ends with 40012, loads no
        // ad and starts no screen.
        server.ads.fills.put(52103L, "__sdk__gdt");
        LiquidRewardVideoAd[] loaded = new LiquidRewardVideoAd[1];
        AdTool.getAdTool().getAdxManager().loadRewardVideoAd(new LiquidAdSlot.Builder().setSlotId(52103).build(), recorder(loaded));
        Await.until(() -> events.contains("error 40012"));
        assertEquals(null, loaded[0]);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
