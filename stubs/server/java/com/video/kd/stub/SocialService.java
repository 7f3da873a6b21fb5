/*
 * Registers handlers on the given AppServer that sign users in or bind them by a WeChat unionid
 * built from the request's wechat_code, hold a WeChat account owned by another user under the
 * caller's yid until a phone binding with a valid SMS code adds that account's cash and coins to
 * the caller and removes it from the server, and bind phone numbers after an SMS code check.
 */
package com.video.kd.stub;

import org.json.JSONObject;

/**
 * The app server's WeChat and phone bindings, on the same stand-in server. WeChat itself is a sign-in service that
 * is not rebuilt: the server takes an authorization code as WeChat's answer for the WeChat user that the code
 * names ("wx-alice" stands for the user alice), and the web pages the app links to are plain pages.
 */
class SocialService {
    /** Users whose WeChat account belongs to another user, waiting for a phone to join the two. */
    private final java.util.Map<String, AppServer.User> pendingMerges = new java.util.concurrent.ConcurrentHashMap<>();

    static void install(AppServer server) {
        SocialService social = new SocialService();
        for (String page : new String[]{"user_agreement", "user_privacy", "share"}) {
            server.file("/h5/" + page + ".html", "text/html", "<html><body><h1>" + page + "</h1></body></html>");
        }
        server.on("/user/login/wechat_submit", r -> {
            String unionid = unionid(r);
            if (unionid == null) {
                return AppServer.fail(-1, "微信授权失败");
            }
            AppServer.User user = byUnionid(server, unionid);
            boolean created = user == null;
            if (created) {
                user = server.newUser(false);
                user.wechatUnionid = unionid;
                user.wechatOpenId = "open-" + unionid;
            }
            return AppServer.ok("登录成功", wechatLogin(user).put("novice_cash", created ? user.noviceCash() : ""));
        });
        server.on("/user/login/tourists_bind_wechat", r -> {
            AppServer.User guest = server.user(r.yid);
            String unionid = unionid(r);
            if (guest == null || unionid == null) {
                return AppServer.fail(-1, "微信授权失败");
            }
            AppServer.User owner = byUnionid(server, unionid);
            if (owner != null && owner != guest) {
                JSONObject tmp = new JSONObject().put("cash_balance", owner.cash).put("gold_coin_balance", owner.coins)
                        .put("nick_name", owner.name).put("wechat_unionid", owner.wechatUnionid);
                JSONObject user = new JSONObject().put("yid", guest.yid).put("nick_name", guest.name).put("_id", guest.id);
                return new JSONObject().put("code", 8888).put("message", "该微信已注册")
                        .put("data", new JSONObject().put("user", user).put("user_tmp", tmp));
            }
            guest.wechatUnionid = unionid;
            guest.wechatOpenId = "open-" + unionid;
            guest.tourist = false;
            return AppServer.ok("绑定成功", wechatLogin(guest));
        });
        server.on("/user/login/tourists_bind_wechat_submit", r -> server.switchAccount(r, byUnionid(server, r.get("unionid"))));
        server.on("/user/login/binding_wechat", r -> {
            AppServer.User user = server.user(r.yid);
            String unionid = unionid(r);
            if (user == null || unionid == null) {
                return AppServer.fail(-1, "微信授权失败");
            }
            AppServer.User owner = byUnionid(server, unionid);
            JSONObject data = new JSONObject().put("unionid", unionid).put("wechat_open_id", "open-" + unionid).put("yid", user.yid);
            if (owner != null && owner != user) {
                // both accounts have money: the user confirms with the phone before they are joined
                social.pendingMerges.put(user.yid, owner);
                data.put("amount", user.cash + owner.cash)
                        .put("phone_user", new JSONObject().put("phone_number", user.phone).put("cash_balance", user.cash).put("gold_coin_balance", user.coins))
                        .put("wechat_user", new JSONObject().put("wechat_nickname", owner.name).put("cash_balance", owner.cash).put("gold_coin_balance", owner.coins));
                return AppServer.ok("", data);
            }
            user.wechatUnionid = unionid;
            user.wechatOpenId = "open-" + unionid;
            return AppServer.ok("绑定成功", data.put("amount", user.cash));
        });
        server.on("/user/login/binding_phone_number", r -> {
            AppServer.User user = server.user(r.yid);
            if (user == null || !server.checkCode(r.get("phone_number"), r.get("sms_validate_code"))) {
                return AppServer.fail(-2, "验证码错误");
            }
            AppServer.User wechat = social.pendingMerges.remove(user.yid);
            if (wechat != null) {
                user.addCash(wechat.cash);
                user.coins += wechat.coins;
                user.wechatUnionid = wechat.wechatUnionid;
                user.wechatOpenId = wechat.wechatOpenId;
                server.users.remove(wechat.yid);
            }
            user.phone = r.get("phone_number");
            return AppServer.ok("绑定成功", new JSONObject().put("amount", user.cash).put("yid", user.yid));
        });
        server.on("/user/social_contact/apprentice_binding_phone", r -> {
            AppServer.User user = server.user(r.yid);
            String phone = r.get("phone_number");
            if (user == null || !server.checkCode(phone, r.get("sms_validate_code"))) {
                return AppServer.fail(-2, "验证码错误");
            }
            AppServer.User owner = server.userByPhone(phone);
            if (owner != null && owner != user) {
                return AppServer.fail(-3, "该手机号已绑定其他账号");
            }
            user.phone = phone;
            return AppServer.ok("绑定成功", new JSONObject().put("yid", user.yid));
        });
    }

    /** The WeChat user that the authorization code names, or null for a code WeChat would not give. */
    private static String unionid(AppServer.Request r) {
        String code = r.get("wechat_code");
        return code.startsWith("wx-") && code.length() > 3 ? "union-" + code.substring(3) : null;
    }

    private static AppServer.User byUnionid(AppServer server, String unionid) {
        for (AppServer.User user : server.users.values()) {
            if (unionid.equals(user.wechatUnionid)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject wechatLogin(AppServer.User user) throws Exception {
        return AppServer.login(user).put("nickname", user.name).put("headimgurl", "");
    }
}
