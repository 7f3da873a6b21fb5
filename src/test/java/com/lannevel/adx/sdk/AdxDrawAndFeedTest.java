/*
 * Checks draw-video and feed ads from the ADX source end to end against the shared server. A draw
 * ad loads, renders, plays, shows its card and opens its landing page. A feed ad reports its show,
 * its click and an effective click. Every no-fill answer, and every fill, must reach the listener
 * exactly once. Before each test a plain activity is opened and the test waits for the SDK config.
 * Listener callbacks are logged as strings in events so the order of outcomes can be asserted.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ADXFeedHelper;
import com.lannevel.adx.sdk.source.adx.ui.DrawVideoPlayer;
import com.lannevel.adx.sdk.source.adx.ui.X5WebViewActivity;
import com.lannevel.adx.sdk.tracker.report.db.database.BoxNote;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdxDrawAndFeedTest extends ServedTest {
    /**
     * JUnit creates a new instance for every test, so this log starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void openAnActivityAndWaitForConfig() {
        // A started activity hosts the draw view, which is added to it with addContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Await.until(() -> AdTool.getAdTool().getAdxManager().getConfig() != null);
    }

    /**
     * Takes the next activity the application was asked to start, removing it from the shadow's
     * queue, and asserts that it is the landing-page WebView screen.
     */
    private Intent nextLandingPage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aDrawAdRendersPlaysShowsItsCardAndOpensItsPage() {
        List<LiquidDrawVideoAd> ads = new ArrayList<>();
        AdTool.getAdTool().getAdxManager().showDrawVideoAd(new LiquidAdSlot.Builder().setSlotId(55100).build(), new LiquidDrawVideoAd.DrawAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onLoad(List<LiquidDrawVideoAd> loaded) {
                ads.addAll(loaded);
            }
        });
        // The load callback comes back through the main looper, which Await.until keeps running.
        Await.until(() -> !ads.isEmpty());
        LiquidDrawVideoAd ad = ads.get(0);
        ad.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
            public void onAdShow(View view, int type) {
            }

            public void onAdClicked(View view, int type) {
                events.add("clicked");
            }

            public void onRenderSuccess(View view, float width, float height) {
                events.add("rendered");
            }

            public void onRenderFail(View view, String message, int code) {
            }
        });
        ad.setVideoAdListener(new LiquidDrawVideoAd.VideoAdListener() {
            public void onVideoError(int errorCode, int extra) {
            }

            public void onVideoAdStartPlay() {
                events.add("playing");
            }

            public void onVideoAdComplete() {
                events.add("complete");
            }

            public void onVideoStop(long position) {
            }
        });
        // render() has to come before getDrawView(). The "rendered" check right after shows the
        // render callback fires during this call.
        ad.render();
        View view = ad.getDrawView();
        activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        assertTrue(events.contains("rendered"));
        // The title has the "(adx)" source suffix that a debug SDK adds.
        assertEquals("广告标题 55100(adx)", ((TextView) view.findViewById(R.id.ad_draw_title_tv)).getText().toString());

        DrawVideoPlayer player = view.findViewById(R.id.ad_draw_video_layout);
        // Drives the player's playing state directly, with no real video, to fire
        // onVideoAdStartPlay.
        player.onStatePlaying();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        assertTrue(events.contains("playing"));
        // the card shows a second after the start, its button three seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_draw_btn).getVisibility());
        view.findViewById(R.id.ad_draw_btn).performClick();
        assertTrue(events.contains("clicked"));
        // The landing page gets its URL through the "url" extra.
        assertEquals(server.baseUrl() + "/ad/landing.html", nextLandingPage().getStringExtra("url"));
    }

    @Test
    public void aFeedAdReportsItsShowAndClick() {
        List<LiquidFeedAd> ads = new ArrayList<>();
        AdTool.getAdTool().getAdxManager().loadFeedAd(new LiquidAdSlot.Builder().setSlotId(52100).build(), new LiquidFeedAd.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onLoad(List<LiquidFeedAd> loaded) {
                ads.addAll(loaded);
            }
        });
        Await.until(() -> !ads.isEmpty());
        LiquidFeedAd ad = ads.get(0);
        // a debug SDK marks its ads' titles with their source
        assertEquals("广告标题 52100(adx)", ad.getTitle());
        assertEquals(server.baseUrl() + "/ad/img.png", ad.getImageUrl());
        // The container and button are created on the application context and never attached to a
        // window. Even so, registering interaction reports a show at once, as the next assertion
        // expects.
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        container.addView(button);
        ad.registerInteraction(container, button, new LiquidFeedAd.InteractionListener() {
            public void onAdShow(LiquidFeedAd shown) {
                events.add("show");
            }

            public void onAdClick(View view, LiquidFeedAd clicked) {
                events.add("click");
            }
        });
        assertTrue(events.contains("show"));
        button.performClick();
        assertTrue(events.contains("click"));
        Intent landing = nextLandingPage();
        assertEquals(server.baseUrl() + "/ad/landing.html", landing.getStringExtra("url"));

        // the landing page reports an effective click once the slot's effective time (3 s) has passed
        Robolectric.buildActivity(X5WebViewActivity.class, landing).setup();
        // 4 s is past the slot's 3 s effective time, so the delayed effective-click report has run
        // and been stored locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        boolean effective = false;
        for (BoxNote note : DataAccess.getInstance().loadAll()) {
            // The flags are ORed over every stored note, so one matching row anywhere is enough.
            effective |= note.getEventInfo().contains("\"event_id\":\"ad_effective_click\"");
        }
        assertTrue(effective);
    }

    @Test
    public void feedAndDrawAnswersWithoutAnAdReachTheListenerOnceEach() {
        // The same helper instance is reused for every answer, so state left by one load must not
        // repeat or suppress the next callback.
        ADXFeedHelper feed = new ADXFeedHelper();
        LiquidFeedAd.FeedAdListener feedListener = new LiquidFeedAd.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                events.add("feed error " + code);
            }

            @Override
            public void onLoad(List<LiquidFeedAd> loaded) {
                events.add("feed load " + loaded.size());
            }
        };
        // the same helper: no ad, a placeholder, then an ad, then an ad with a null bid after it
        for (String fill : new String[]{"none", "__sdk__tt", "video", "broken"}) {
            server.ads.fills.put(52100L, fill);
            AdRequestParams params = new AdRequestParams();
            params.setSlotId(52100);
            int before = events.size();
            feed.loadFeed(params, AdTool.getAdTool().getAdxManager().getConfig(), System.currentTimeMillis(), feedListener);
            // Waits for exactly one new log entry for this answer. On timeout the log is printed.
            Await.until(() -> events.size() > before, events::toString);
        }
        for (String fill : new String[]{"none", "broken"}) {
            server.ads.fills.put(55100L, fill);
            int before = events.size();
            AdTool.getAdTool().getAdxManager().showDrawVideoAd(new LiquidAdSlot.Builder().setSlotId(55100).build(), new LiquidDrawVideoAd.DrawAdListener() {
                @Override
                public void onError(int code, String message) {
                    events.add("draw error " + code);
                }

                @Override
                public void onLoad(List<LiquidDrawVideoAd> loaded) {
                    events.add("draw load " + loaded.size());
                }
            });
            Await.until(() -> events.size() > before, events::toString);
        }
        server.ads.fills.remove(52100L);
        server.ads.fills.remove(55100L);
        // Lets every outstanding request and its main-thread answer finish, so a late second
        // callback would show up in the comparison below.
        Await.requestsDone();
        // One entry per answer, in order. No ad and the placeholder both give 60003. The ad and
        // the ad with a null bid after it each load one ad. For draw, no ad gives 60003 and the
        // broken answer gives -1. Any extra entry would mean some answer reached the listener
        // twice.
        assertEquals(List.of("feed error 60003", "feed error 60003", "feed load 1", "feed load 1", "draw error 60003", "draw error -1"), events);
    }
}
