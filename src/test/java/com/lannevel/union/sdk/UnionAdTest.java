/*
 * Drives the union ad SDK's wrappers against the test server's ad configuration, with ad SDK
 * classes whose no-fill and reward-verification switches the tests flip. configureServer gives
 * each slot its sources before any test runs, and start waits until the ADX manager holds its
 * config, which the ADX test passes to init. Reward tests record callbacks into events in arrival
 * order and compare whole lists. Native and draw tests attach the ad's view so that its show,
 * playback and click reach the app's listeners.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.Gson;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.tracker.report.db.database.BoxNote;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;
import com.lannevel.box.home.redtask.TaskListItemClick;
import com.lannevel.box.home.redtask.entity.TaskEntity;
import com.lannevel.box.home.video.SimpleDrawAcListener;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.model.AdModel;
import com.lannevel.union.sdk.wapper.adnative.NativeWrapper;
import com.lannevel.union.sdk.wapper.adreward.AdRewardF;
import com.lannevel.union.sdk.wapper.adreward.RewardWrapper;
import com.lannevel.union.sdk.wapper.advideo.DrawVideoWrapper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.video.kd.stub.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UnionAdTest extends ServedTest {
    /**
     * JUnit builds a new instance for each test, so the list starts empty each time; tests that
     * make a second request clear it first.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void configureServer() throws Exception {
        // the task slot is SigMob's; the sign-in slot is GDT's with TT behind it, the invite slot TT's; the video
        // slot's draw ads are TT's; the circle slot is ADX's with TT behind it
        server.ads.sources.put(52102L, new HashMap<>(Map.of("smb", 1.0)));
        server.ads.sources.put(52101L, new HashMap<>(Map.of("gdt", 1.0, "tt", 0.0)));
        server.ads.sources.put(52103L, new HashMap<>(Map.of("tt", 1.0)));
        server.ads.sources.put(55100L, new HashMap<>(Map.of("tt", 1.0)));
        server.ads.sources.put(52100L, new HashMap<>(Map.of("adx", 1.0, "tt", 0.0)));
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ADX test passes this config to init, so it must have arrived from the server before
        // a test runs.
        Await.until(() -> AdTool.getAdTool().getAdxManager().getConfig() != null);
    }

    private static AdRequestParams slot(long id) {
        AdRequestParams params = new AdRequestParams();
        params.setSlotId(id);
        params.setActivity(null);
        return params;
    }

    /**
     * Records fill, reward, complete, close and errors with their code, in arrival order; show,
     * impress and click are not recorded, so expected lists never contain them.
     */
    private OnRewardListener rewardRecorder() {
        return new OnRewardListener() {
            public void onFill() {
                events.add("fill");
            }

            public void onShow() {
            }

            public void onImpress() {
            }

            public void onReward() {
                events.add("reward");
            }

            public void onClick() {
            }

            public void onComplete() {
                events.add("complete");
            }

            public void onClose() {
                events.add("close");
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
    }

    @Test
    public void aRewardTaskPlaysTheSourcesAdAndReportsTheReward() throws Exception {
        AppServer.User user = server.newUser(true);
        com.lannevel.box.account.AccountUtils.instance().setYID(user.yid);
        TaskEntity task = new Gson().fromJson("{\"todo_type\":\"reward_video\"}", TaskEntity.class);
        // Clicking a reward_video task runs the whole flow; the wait ends once the server has
        // credited AD_REWARD_COINS, and the hit count shows the reward was reported exactly once.
        TaskListItemClick.clickItem(task, activity, 0);
        Await.until(() -> user.coins == AppServer.AD_REWARD_COINS);
        assertEquals(1, server.hits("/user/tasks/ad_reward"));
        assertEquals("smb", RewardWrapper.getCurrentRequestParams().getSource());
    }

    @Test
    public void aSourceWithoutAnAdFallsBackToTtAsTheAppSetsIt() {
        // The GDT no-fill switch is keyed by the code id gdt-52101, so the request moves on to TT
        // and completes there.
        RewardVideoAD.setNoFill("gdt-52101", true);
        RewardWrapper wrapper = AdTool.getAdTool().getAdManager().getRewardWrapper().needPermissions(false);
        wrapper.showRewardAd(slot(52101), rewardRecorder());
        Await.until(() -> events.contains("close"), events::toString);
        // GDT's missing ad reaches the listener neither as a fill nor as an error; only TT's run
        // is seen, with complete arriving before reward.
        assertEquals(List.of("fill", "complete", "reward", "close"), events);
        assertEquals("tt", RewardWrapper.getCurrentRequestParams().getSource());

        // TT without an ad is not handed back to TT: the request ends in TT's error
        events.clear();
        TTAdSdk.setNoFill("tt-52103", true);
        wrapper.showRewardAd(slot(52103), rewardRecorder());
        Await.until(() -> !events.isEmpty());
        assertEquals(List.of("error " + TTAdNative.NO_AD), events);
    }

    @Test
    public void aRewardThatFailsVerificationOrAnAdxLoadWithoutFallbackEndsWithoutAReward() {
        // TTAdSdk's switches are static and outlive a test, and the previous test may have left
        // this code id with no inventory, so it is switched back first.
        TTAdSdk.setNoFill("tt-52103", false);
        TTAdSdk.setRewardUnverified("tt-52103", true);
        try {
            AdTool.getAdTool().getAdManager().getRewardWrapper().needPermissions(false).showRewardAd(slot(52103), rewardRecorder());
            Await.until(() -> events.contains("close"), events::toString);
            // With the reward unverified the ad still fills, completes and closes, but reward
            // never arrives.
            assertEquals(List.of("fill", "complete", "close"), events);
        } finally {
            // Cleared in finally so that a failed assertion does not leave the static flag set for
            // later tests.
            TTAdSdk.setRewardUnverified("tt-52103", false);
        }

        // ADX as the last source: no fill there is told to the caller
        events.clear();
        // The server answers this slot with no fill until the entry is removed in finally.
        server.ads.fills.put(52100L, "none");
        try {
            // The ADX loader is built and initialised directly rather than through a wrapper, so
            // no source follows it and its missing fill reaches the listener as one error, code
            // 60003.
            RewardCommonHelper adx = AdRewardF.createRewardAdReq("adx");
            adx.init(AdTool.getAdTool().getAdxManager().getConfig());
            adx.loadAd(slot(52100), 3000, rewardRecorder(), null);
            Await.until(() -> !events.isEmpty(), events::toString);
            assertEquals(List.of("error 60003"), events);
        } finally {
            server.ads.fills.remove(52100L);
        }
    }

    @Test
    public void aNativeAdOfTheAdxSourceIsServedByTtAndReportsItsViewAndClick() {
        List<AdModel> ads = new ArrayList<>();
        NativeWrapper wrapper = new NativeWrapper();
        wrapper.showNativeAd(slot(52100), new OnNativeAdListener() {
            public void onFill(List<AdModel> filled) {
                ads.addAll(filled);
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        Await.until(() -> !ads.isEmpty());
        AdModel ad = ads.get(0);
        // Slot 52100 is configured for adx, yet the filled ad's source is TT; the test checks that
        // outcome and not how it is chosen.
        assertEquals(AdConstant.AdSource.TT, ad.getSource());
        wrapper.setAdAcListener(null, new ArrayList<>(), ad, new SimpleDrawAcListener() {
            @Override
            public void onShow(View view, float width, float height) {
                events.add("rendered");
            }

            @Override
            public void onImpress(View view, int type) {
                events.add("impress");
            }

            @Override
            public void onClick() {
                events.add("click");
            }
        });
        // The TTNativeExpressAd view here reports its show when attached and its click on
        // performClick, so adding it to the activity and clicking drive the callbacks checked
        // below; containsAll ignores their order.
        View view = ad.getTTRenderAd().getExpressAdView();
        activity.addContentView(view, new FrameLayout.LayoutParams(100, 100));
        view.performClick();
        assertTrue(events.containsAll(List.of("rendered", "impress", "click")));
        wrapper.releaseAd(ad);
    }

    @Test
    public void aDrawVideoAdIsLoadedAndShown() {
        List<AdModel> ads = new ArrayList<>();
        DrawVideoWrapper wrapper = new DrawVideoWrapper();
        wrapper.showDrawVideoAd(slot(55100), new OnDrawAdListener() {
            public void onFill(List<AdModel> filled) {
                ads.addAll(filled);
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        Await.until(() -> !ads.isEmpty());
        AdModel ad = ads.get(0);
        wrapper.setAdAcListener(ad, new SimpleDrawAcListener() {
            @Override
            public void onVideoAdStartPlay() {
                events.add("playing");
            }

            @Override
            public void onShow(View view, float width, float height) {
                events.add("rendered");
            }
        });
        activity.addContentView(ad.getTTRenderAd().getExpressAdView(), new FrameLayout.LayoutParams(100, 100));
        assertTrue(events.containsAll(List.of("rendered", "playing")));

        // the next ad is set up while this one shows; this one's exposure stays its own
        List<AdModel> next = new ArrayList<>();
        // A second wrapper loads the next ad for the same slot; the first wrapper's listener is
        // then set on that ad before the first ad's view is detached.
        new DrawVideoWrapper().showDrawVideoAd(slot(55100), new OnDrawAdListener() {
            public void onFill(List<AdModel> filled) {
                next.addAll(filled);
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        Await.until(() -> !next.isEmpty());
        wrapper.setAdAcListener(next.get(0), new SimpleDrawAcListener() {
        });
        View shown = ad.getTTRenderAd().getExpressAdView();
        ((ViewGroup) shown.getParent()).removeView(shown);
        long exposure = -1;
        // Keeps the duration from the last ad_exposure note in the store that has one; -1 remains
        // if none matches and fails the check. For example, "exposureDuration":"1200" gives 1200,
        // which lies within 0 up to but not including 60000.
        for (BoxNote note : DataAccess.getInstance().loadAll()) {
            Matcher duration = Pattern.compile("\"exposureDuration\":\"(\\d+)\"").matcher(note.getEventInfo());
            if (note.getEventInfo().contains("\"event_id\":\"ad_exposure\"") && duration.find()) {
                exposure = Long.parseLong(duration.group(1));
            }
        }
        assertTrue("exposure " + exposure, exposure >= 0 && exposure < 60000);
        wrapper.releaseAd(ad);
    }
}
