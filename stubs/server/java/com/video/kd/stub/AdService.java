package com.video.kd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad service (its config server, its ad exchange and its tracker endpoints), which is not rebuilt
 * here: it answers the SDK's config and bid requests in the shapes the SDK parses, from a small inventory that a
 * test can change, serves the ads' video, picture and landing page, and keeps what the SDK reports.
 */
public class AdService {
    /** The app's slots: short video, reading circle, sign-in, red-packet task and invite rewards. */
    public static final long[] SLOTS = {55100, 52100, 52101, 52102, 52103};

    /** Per slot, the sources and their weights; per source its own ad id ("si"). */
    public final Map<Long, Map<String, Double>> sources = new ConcurrentHashMap<>();
    public final Map<String, String> sourceAdIds = new ConcurrentHashMap<>();
    /**
     * Per slot what the exchange answers: "video" (a reward video), "__sdk__tt" and the like (a placeholder), "none",
     * "bare" (a bid without its native part) or "broken" (a video bid followed by a null one).
     */
    public final Map<Long, String> fills = new ConcurrentHashMap<>();
    /** The link action of the ads (5 downloads an app). */
    public int linkAction = 1;
    /** The bid requests as they came, and the tracker uploads. */
    public final List<JSONObject> bidRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    static void install(AppServer server) throws IOException {
        AdService ads = new AdService();
        server.ads = ads;
        for (long slot : SLOTS) {
            ads.sources.put(slot, new ConcurrentHashMap<>(Map.of("adx", 1.0)));
        }
        server.on("/appclient/adcontrol", r -> ads.config());
        server.on("/", r -> ads.bid(server, r));
        server.on("/my_resources", r -> ads.bid(server, r));
        server.on("/appclient/report", r -> {
            ads.reports.add(new JSONObject(r.body));
            return AppServer.ok("", null);
        });
        server.file("/ad/video.mp4", "video/mp4", "stand-in video");
        server.file("/ad/img.png", "image/png", picture());
        server.file("/ad/landing.html", "text/html", "<html><body><h1>Ad landing page</h1></body></html>");
        for (String tracker : new String[]{"imp", "finish", "click"}) {
            server.file("/ad/track/" + tracker, "text/plain", "ok");
        }
    }

    /** The ads' picture: a plain orange PNG. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = image.createGraphics();
        paint.setColor(new Color(0xFF8800));
        paint.fillRect(0, 0, 64, 64);
        paint.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JSONObject config() throws Exception {
        JSONArray slots = new JSONArray();
        for (Map.Entry<Long, Map<String, Double>> slot : sources.entrySet()) {
            JSONArray so = new JSONArray();
            for (Map.Entry<String, Double> source : slot.getValue().entrySet()) {
                so.put(new JSONObject().put("id", source.getKey()).put("we", source.getValue())
                        .put("si", sourceAdIds.getOrDefault(source.getKey(), source.getKey() + "-" + slot.getKey())));
            }
            slots.put(new JSONObject().put("sid", slot.getKey()).put("po", 5).put("to", 3000).put("wt", 1000).put("et", 3000).put("so", so));
        }
        return new JSONObject().put("code", 1).put("data", new JSONObject()
                .put("base", new JSONObject().put("ad_show_read_time", true))
                .put("as", new JSONObject().put("sl", slots).put("fsp", new JSONArray())));
    }

    private JSONObject bid(AppServer server, AppServer.Request r) throws Exception {
        JSONObject request = new JSONObject(r.body);
        bidRequests.add(request);
        long slot = request.optLong("slot_id");
        String fill = fills.getOrDefault(slot, "video");
        if ("none".equals(fill)) {
            return new JSONObject().put("code", 1).put("bid", new JSONArray());
        }
        JSONObject bid = new JSONObject().put("uuid", UUID.randomUUID().toString());
        if (fill.startsWith("__sdk__")) {
            bid.put("ad_system", fill).put("extra_info", "placeholder");
        } else if ("bare".equals(fill)) {
            bid.put("ad_system", "adx");
        } else {
            String base = server.baseUrl();
            JSONObject asset = new JSONObject().put("title", "广告标题 " + slot).put("data", "广告描述").put("creative_type", 7)
                    .put("video_url", base + "/ad/video.mp4").put("duration", 15).put("img", new JSONObject().put("url", base + "/ad/img.png"))
                    .put("logo_url", base + "/ad/img.png").put("icon", new JSONObject().put("url", base + "/ad/img.png"))
                    .put("star", 4).put("comment_num", 120).put("ctatext", "立即查看");
            JSONObject link = new JSONObject().put("action", linkAction).put("url", base + "/ad/landing.html").put("app_name", "广告应用")
                    .put("package_name", "com.example.advertised").put("clicktrackers", new JSONArray().put(base + "/ad/track/click"))
                    .put("finishplaytrackers", new JSONArray().put(base + "/ad/track/finish"));
            bid.put("ad_system", "adx").put("action", linkAction).put("admnative", new JSONObject()
                    .put("assets", new JSONArray().put(asset)).put("link", link)
                    .put("imptrackers", new JSONArray().put(base + "/ad/track/imp")));
        }
        JSONArray bids = new JSONArray().put(bid);
        if ("broken".equals(fill)) {
            bids.put(JSONObject.NULL);
        }
        return new JSONObject().put("code", 0).put("bid", bids);
    }
}
