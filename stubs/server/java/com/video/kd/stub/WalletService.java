/*
 * Registers wallet handlers that list the denominations against the user's cash, take withdrawals
 * off the cash balance, turn coins in multiples of 1000 into cash at AppServer.GOLD_COIN_RATE, and
 * move invite cash into cash, all on the in-memory User fields.
 */
package com.video.kd.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app server's wallet, on the same stand-in server: the withdraw denominations a user's balance allows, the
 * withdraw itself, coins into cash at the server's rate, and invite cash into cash.
 */
class WalletService {
    /** The denominations in yuan; the first is the new user's, once only. */
    static final double[] DENOMINATIONS = {0.3, 1, 5, 20};

    static void install(AppServer server) {
        server.on("/user/behaviors/extract_cash_denomination_new", r -> {
            AppServer.User user = server.user(r.yid);
            if (user == null) {
                return AppServer.fail(-1, "请先登录");
            }
            JSONArray items = new JSONArray();
            for (int i = 0; i < DENOMINATIONS.length; i++) {
                double amount = DENOMINATIONS[i];
                boolean novice = i == 0;
                boolean open = user.cash >= amount && !(novice && user.noviceWithdrawn);
                items.put(new JSONObject().put("denomination", amount).put("title", amount + "元")
                        .put("type", novice ? "new_user_cash" : "normal").put("status", open ? "open" : "close")
                        .put("reject_desc", novice && user.noviceWithdrawn ? "新人提现仅限一次" : "余额不足")
                        .put("withdrawn", novice && user.noviceWithdrawn ? 1 : 0)
                        .put("desc", novice ? "新人专享，秒到账" : "1-3个工作日到账"));
            }
            return AppServer.ok("", new JSONObject().put("extract_cashs", items).put("notice", "提现将发到绑定的微信")
                    .put("lucky_draw_list", user.luckyDraws));
        });
        server.on("/user/behaviors/extract_cash_new", r -> {
            AppServer.User user = server.user(r.yid);
            double amount = Double.parseDouble(r.get("amount").isEmpty() ? "0" : r.get("amount"));
            if (user == null) {
                return AppServer.fail(-1, "请先登录");
            }
            if ("wx".equals(r.get("type")) && r.get("wechat_open_id").isEmpty()) {
                return AppServer.fail(-2, "请先绑定微信");
            }
            if (amount <= 0 || amount > user.cash) {
                return AppServer.fail(-3, "余额不足");
            }
            user.addCash(-amount);
            if (amount == DENOMINATIONS[0]) {
                user.noviceWithdrawn = true;
            }
            return AppServer.ok("提现成功", new JSONObject().put("sub_content", amount + "元将发到您的微信")
                    .put("content_img_url", server.baseUrl() + "/ad/img.png"));
        });
        server.on("/user/behaviors/flash_coin_exchange", r -> {
            AppServer.User user = server.user(r.yid);
            long amount = Long.parseLong(r.get("amount").isEmpty() ? "0" : r.get("amount"));
            if (user == null || amount <= 0 || amount % 1000 != 0 || amount > user.coins) {
                return AppServer.fail(-1, "金币不足");
            }
            user.coins -= amount;
            user.addCash((double) amount / AppServer.GOLD_COIN_RATE);
            return AppServer.ok("兑换成功", null);
        });
        server.on("/user/behaviors/cash_exchange", r -> {
            AppServer.User user = server.user(r.yid);
            if (user == null || user.inviteCash <= 0) {
                return AppServer.fail(-1, "没有可兑换的现金");
            }
            user.addCash(user.inviteCash);
            user.inviteCash = 0;
            return AppServer.ok("兑换成功", null);
        });
    }
}
