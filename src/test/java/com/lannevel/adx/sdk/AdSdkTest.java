/*
 * Exercises the ad SDK's setup and event tracking against the shared app server from ServedTest:
 * config fetch and weighted source choice, refusal of a request without config, batched upload of
 * tracked events, and events recorded before the tracker starts. Everything goes through
 * process-wide singletons (AdTool, BoxTracker, DataAccess, BoxThread), so the tests see state left
 * by earlier ones. Slot 55100's weights are changed on the server before any test runs.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ADXRewardHelper;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.adx.sdk.tracker.report.service.BoxThread;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;
import com.video.kd.stub.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends ServedTest {
    @BeforeClass
    public static void configureServer() throws Exception {
        // the short-video slot is served by TT alone: its ADX weight is 0
        server.ads.sources.put(55100L, new HashMap<>(Map.of("tt", 1.0, "adx", 0.0)));
    }

    /**
     * Builds request params with only the slot id set, which is all that chooseAdSource,
     * loadReward and onSlotEvent are given here.
     */
    private static AdRequestParams slot(long slotId) {
        AdRequestParams params = new AdRequestParams();
        params.setSlotId(slotId);
        return params;
    }

    @Test
    public void theAppsStartSetsUpTheSdkWhichFetchesItsConfigAndPicksSourcesByWeight() {
        AdxManager manager = AdTool.getAdTool().getAdxManager();
        // The config is fetched asynchronously when the app starts, so the test runs the main
        // looper until it arrives.
        Await.until(() -> manager.getConfig() != null);
        assertEquals(0, AdUtils.checkAdConfig(manager.getConfig()));
        // Slot 52102 resolves to "adx". Slot 55100 has weights tt 1.0 and adx 0.0, so twenty draws
        // must all give "tt". Slot 1 is not configured and gives null.
        assertEquals("adx", manager.chooseAdSource(slot(52102)));
        for (int i = 0; i < 20; i++) {
            assertEquals("tt", manager.chooseAdSource(slot(55100)));
        }
        assertEquals(null, manager.chooseAdSource(slot(1)));
        assertEquals(3000, manager.getSlotTimeout(52102));
        assertEquals("tt-55100", manager.getConfig().getTtMap().get(55100L).getSi());
        assertTrue(AdTool.getAdTool().isDebug());
        // this device has no OAID service
        assertFalse(GlobalConfig.isSupportOaid());
    }

    @Test
    public void aRequestWithoutConfigIsRefused() {
        assertEquals(40001, AdUtils.checkAdConfig(null));
        // A one-element array lets the anonymous listener hand back the error code, since a lambda
        // or inner class cannot assign a local.
        int[] error = new int[1];
        new ADXRewardHelper().loadReward(slot(52102), null, 0, new LiquidRewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                error[0] = code;
            }

            @Override
            public void onLoad(LiquidRewardVideoAd ad) {
            }
        });
        // With a null config, loadReward reports 40011 and never sends a bid: the server's list of
        // bid requests stays empty.
        assertEquals(40011, error[0]);
        assertEquals(0, server.ads.bidRequests.size());
    }

    @Test
    public void trackedEventsAreUploadedInBatchesEachOnceWithTheirNumbers() throws Exception {
        // Batch policy with size 2: uploads are sent in groups rather than one event at a time.
        BoxTracker.setUploadPolicy(BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH, 2);
        List<JSONObject> uploaded = new CopyOnWriteArrayList<>();
        CountDownLatch arrived = new CountDownLatch(1);
        // arrived tells the test that the first upload reached the server. answer holds that
        // upload open, so events recorded meanwhile meet an upload still in flight.
        CountDownLatch answer = new CountDownLatch(1);
        server.on("/appclient/report", r -> {
            JSONObject report = new JSONObject(r.body);
            assertEquals("com.video.kd", report.getString("app_id"));
            JSONArray events = report.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                uploaded.add(events.getJSONObject(i));
            }
            arrived.countDown();
            // Blocks the server's handler for up to 10 s, until the test releases it at the
            // answer.countDown() below.
            answer.await(10, TimeUnit.SECONDS);
            return AppServer.ok("", null);
        });
        record("1-0", "1-1", "1-2");
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // recorded while the first batch is on its way: they must not send its rows again
        record("2-0", "2-1");
        AdRequestParams params = slot(55100);
        params.setStartTime(1797359539268L);
        AdTracker.onSlotEvent(params);
        answer.countDown();
        // The executor that runs uploads. sent is true once it has no running task and nothing
        // queued.
        ThreadPoolExecutor sender = (ThreadPoolExecutor) BoxThread.get().defaultCallbackExecutor();
        BooleanSupplier sent = () -> sender.getActiveCount() == 0 && sender.getQueue().isEmpty();
        Await.until(sent);
        // the next record sends what is left
        record("3-0");
        // Fewer than 2 stored rows means less than one batch is left waiting, and sent means no
        // upload is still running.
        Await.until(() -> DataAccess.getInstance().getDataCount() < 2 && sent.getAsBoolean());

        Set<String> seen = new HashSet<>();
        JSONObject slotEvent = null;
        for (JSONObject event : uploaded) {
            JSONObject fields = event.getJSONObject("params");
            // Only test_event rows carry an n. The ad_slot event for 55100 is given the name
            // "slot". Every other event keeps null and is not checked for duplicates.
            String n = "test_event".equals(event.getString("event_id")) ? fields.getString("n") : null;
            if ("ad_slot".equals(event.getString("event_id")) && fields.optLong("slotId") == 55100) {
                slotEvent = fields;
                n = "slot";
            }
            // seen.add returns false for a name already seen, which means a row was uploaded
            // twice.
            assertTrue("uploaded twice: " + n, n == null || seen.add(n));
        }
        assertTrue(seen.containsAll(List.of("1-0", "1-1", "1-2", "2-0", "2-1", "slot")));
        // The slot id and start time go up as strings: 55100 becomes "55100" and 1797359539268
        // becomes "1797359539268".
        assertEquals("55100", slotEvent.getString("slotId"));
        assertEquals("1797359539268", slotEvent.getString("startTime"));
    }

    @Test
    public void anEventWithoutParametersRecordedBeforeTheTrackerStartsIsKeptForIt() {
        // as at a start whose first events come before the tracker is set up
        BoxTracker.isInit.set(false);
        try {
            BoxTracker.onEvent("early_event", null);
        } finally {
            BoxTracker.isInit.set(true);
        }
        // the first event after the start sends what was kept
        BoxTracker.onEvent("early_event", new HashMap<>(Map.of("n", "started")));
        int kept = 0;
        for (com.lannevel.adx.sdk.tracker.report.db.database.BoxNote note : DataAccess.getInstance().loadAll()) {
            kept += note.getEventInfo().contains("\"event_id\":\"early_event\"") ? 1 : 0;
        }
        // Counts the stored rows whose event info names early_event. Both are expected: the one
        // without parameters recorded before the start, and the "started" one.
        assertEquals(2, kept);
    }

    /**
     * Records one test_event for each name, with the name under key n. The upload test uses n to
     * find duplicates.
     */
    private static void record(String... names) {
        for (String name : names) {
            BoxTracker.onEvent("test_event", new HashMap<>(Map.of("n", name)));
        }
    }
}
