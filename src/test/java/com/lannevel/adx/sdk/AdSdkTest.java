package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.source.adx.ADXRewardHelper;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.adx.sdk.tracker.report.db.database.DataAccess;
import com.lannevel.box.Await;
import com.lannevel.box.ServedTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends ServedTest {
    @BeforeClass
    public static void configureServer() throws Exception {
        // the short-video slot is served by TT alone: its ADX weight is 0
        server.ads.sources.put(55100L, new HashMap<>(Map.of("tt", 1.0, "adx", 0.0)));
    }

    private static AdRequestParams slot(long slotId) {
        AdRequestParams params = new AdRequestParams();
        params.setSlotId(slotId);
        return params;
    }

    @Test
    public void theAppsStartSetsUpTheSdkWhichFetchesItsConfigAndPicksSourcesByWeight() {
        AdxManager manager = AdTool.getAdTool().getAdxManager();
        Await.until(() -> manager.getConfig() != null);
        assertEquals(0, AdUtils.checkAdConfig(manager.getConfig()));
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
        assertEquals(40011, error[0]);
        assertEquals(0, server.ads.bidRequests.size());
    }

    @Test
    public void trackedEventsAreStoredAndUploadedInBatches() throws Exception {
        BoxTracker.setUploadPolicy(BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH, 2);
        Set<String> uploaded = new HashSet<>();
        for (int batch = 1; batch <= 2; batch++) {
            for (int i = 0; i < 3; i++) {
                Map<String, String> params = new HashMap<>();
                params.put("n", batch + "-" + i);
                BoxTracker.onEvent("test_event", params);
            }
            // a batch is sent once two rows are stored, and its rows are then deleted
            int sent = 3 * batch;
            Await.until(() -> {
                for (JSONObject report : server.ads.reports) {
                    JSONArray events = report.optJSONArray("events");
                    assertTrue(events.length() >= 2);
                    for (int i = 0; i < events.length(); i++) {
                        uploaded.add(events.optJSONObject(i).optJSONObject("params").optString("n"));
                    }
                }
                long kept = DataAccess.getInstance().getDataCount();
                return kept < 2 && uploaded.size() + kept == sent;
            });
        }
        JSONObject first = server.ads.reports.get(0).getJSONArray("events").getJSONObject(0);
        assertEquals("com.video.kd", server.ads.reports.get(0).getString("app_id"));
        assertEquals("test_event", first.getString("event_id"));
        assertTrue(uploaded.contains("1-0"));
    }
}
