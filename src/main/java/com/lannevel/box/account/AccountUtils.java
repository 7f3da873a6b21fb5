/*
 * Keeps the signed-in account as one process-wide object. Its identity is a token (YID) plus a
 * user name and id, stored in shared preferences and copied into a "yid" cookie so that later HTTP
 * requests carry it; profile and balance fields are filled from the server. The SMS, WeChat,
 * tourist and auto-login methods post to the server, and on a success code they store the new YID
 * through setYID and saveUserInfo, then call loginAfter, which refreshes the whole profile through
 * updateUserInfo. The bind methods attach a phone or WeChat to the current account and may swap
 * the YID. Results arrive in callbacks, so fields change some time after each call returns, and
 * registered AccountListeners hear of it through notifyAccountListener.
 */
package com.lannevel.box.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.SharePreferenceUtil;
import com.melneza.baseutils.StringUtil;
import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.lannevel.box.R;
import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.ShowToastUtils;
import com.lannevel.box.utils.floatWoindowUtils.ReadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton reached only through instance(). Identity and several balances are static fields,
 * while the profile is held in instance fields; the anonymous response handlers write both kinds
 * directly.
 */
public class AccountUtils {

    private static final String TAG = AccountUtils.class.getSimpleName();
    public static final boolean IS_LOGIN = false;
    /**
     * Zero-length array used only as the monitor for the first creation in instance().
     */
    private static final byte[] lock = new byte[0];
    /**
     * Created on the first instance() call and kept for the life of the process.
     */
    private static AccountUtils mInstance = null;

    public String cloud_user_name;
    public String cloud_phone;
    // 男
    public static final String MALE = "male";
    // 女
    public static final String FEMALE = "female";

    /**
     * Sentinel value that isUserLogin treats as logged out. The constructor replaces it with the
     * stored YID, or with "yid_read_failed" when nothing is stored.
     */
    private static String YID = "yid_not_init";
    private static String user_name = "";
    private static String user_id = "";
    /**
     * Filled by updateUserInfo and by the wechat_user block of bind responses; logout resets it to
     * 0.
     */
    private static double cash_balance = 0;
    private static String alipay_account = "";
    private static String alipay_real_name = "";
    /**
     * A non-empty value means WeChat is bound; isBound, getBindState and isUserLoginByWeChat all
     * test it. Set by updateUserInfo, bindWechat and setUserWxOpenId, and emptied by logout.
     */
    private static String wx_open_id = "";
    /**
     * Set by updateUserInfo and by bindWechat's phone_user block; bindPhone writes the public
     * phone_number field instead, so this value stays as last read until the next refresh.
     */
    private static String phoneNum = "";

    /**
     * 是否设置密码
     */
    private static boolean hasPassword = true;
    /**
     * Holds user_info "type" from the last successful updateUserInfo; logout resets it to "".
     */
    private static String mUserType = "";
    /**
     * Application context taken once in the constructor; the error handlers use it only to load
     * the generic error string.
     */
    private Context mContext = null;
    /**
     * These four balances are refreshed by updateUserInfo. Only gold_coin_balance is also written
     * elsewhere: by setGoldCoinBalance and by the bind responses.
     */
    private long gold_coin_balance = 0;
    private long diamond_balance = 0;
    private long cash_ticket = 0;
    private long vip_cash_ticket = 0;

    public String qq_account = "";

    private String id_card;

    private String share_web_url = "";

    public String cash_exchange_info = "";

    public boolean cash_exchange = false;

    /**
     * Stays 100000 until the first successful refresh. After that, optLong gives 0 when the
     * response has no "gold_coin_rate" key, so the value becomes 0 rather than keeping this
     * default.
     */
    public long gold_coin_rate = 100000L;

    private String tribute_bucket = "";

    private String real_name;
    private String avatar_image = "";
    private String nick_name;
    private String gender;
    private String birth_day;
    public String wechat_nickname;
    public String unionid;
    private String data;
    public String extract_cash_type;
    private double extract_cash_upper_limit;
    public String novice_extract_status;
    /**
     * Both flags come from the response's data object in updateUserInfo, and are 0 when the key is
     * absent.
     */
    public int image_verify_show;
    public int user_exception_show;

    /**
     * Filled from the phone_user block of a bindPhone or bindWechat response; nothing in this
     * class clears them, not even clearCloudData or logout.
     */
    public String phone_number;
    public String phone_img_head;
    public double phone_balance;
    public String phone_user_name;
    public long phone_gold_coin;

    /**
     * Filled from user_tmp in the code-8888 branches of loginByTourists and
     * loginWithWechatByTourists; clearCloudData resets the whole group.
     */
    public String cloud_img_head;
    public double cloud_balance;
    public long cloud_gold_coin;
    public String cloud_unionid;

    /**
     * The "amount" value from the last bind response that reached its success branch.
     */
    public double total_balance;

    /**
     * Stays "-1" until a refresh; after that, optString yields "" when the key is missing.
     */
    public String readTimePlan = "-1";

    /**
     * Derived in updateUserInfo as feed_recommend == 1, with a default of 1. So a missing key
     * gives true and a value of 0 gives false; video_switch below follows the same rule with
     * small_video_recommend.
     */
    public boolean feed_switch = true;

    public boolean video_switch = true;

    public static final String SIGN_AD = "sign_ad";
    public static final String INVITE_AD = "task_invite_ad";
    public static final String TASK_AD = "task_ad";
    public static final String STEP_AD = "step_ad";

    /**
     * When the response omits risk_status, updateUserInfo sets this to true.
     */
    public boolean risk_status;

    /** A forced re-login before a withdraw; nothing in this build asks for one. */
    public static boolean needRelogin = false;

    /**
     * Cash from invited friends; updateUserInfo sets it to 0 when the response has no invite_cash.
     */
    private double invite_cash;


    /**
     * Runs once, from instance(). It restores the identity saved by saveUserInfo from the
     * "file_user_account_data" preferences and sets the cookie right away, so the first request
     * after a cold start already carries the stored YID.
     */
    private AccountUtils() {
        mContext = ContextUtils.getApplicationContext();
        YID = SharePreferenceUtil
                .getString("file_user_account_data",
                        "key_user_account_yid", "yid_read_failed");
        user_name = SharePreferenceUtil.getString(
                "file_user_account_data",
                "key_user_account_uname", "");
        user_id = SharePreferenceUtil.getString(
                "file_user_account_data",
                "key_user_account_uid", "");
        CookieUtils.addCookie("yid", YID);
    }

    /**
     * Resets only the cloud_* group; the phone_* fields and the main account fields are left
     * alone. loginWithWechatByTourists calls it from the bind dialog's callback whatever isSuccess
     * is.
     */
    public void clearCloudData() {
        cloud_img_head = null;
        cloud_user_name = null;
        cloud_balance = 0;
        cloud_gold_coin = 0;
        cloud_unionid = null;
        cloud_phone = null;
    }

    /**
     * A local override of the coin balance; the next successful updateUserInfo or bind response
     * replaces it.
     */
    public void setGoldCoinBalance(long newValue) {
        gold_coin_balance = newValue;
    }

    public String getShareWebUrl() {
        return share_web_url;
    }

    public String getTributeBucket() {
        return tribute_bucket;
    }

    /**
     * Double-checked creation under the lock. The first call also reads preferences and sets the
     * yid cookie as a side effect of the constructor.
     */
    public static AccountUtils instance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AccountUtils();
                }
            }
        }
        return mInstance;
    }


    /**
     * 设置用户类型
     */
    public void setUserType(String userType) {
        mUserType = userType;
    }


    /**
     * 获取用户类型
     */
    public String getUserType() {
        return mUserType;
    }

    /**
     * Writes the three preference keys, then the static fields. It does not touch the cookie, so
     * the login paths call setYID first; updateUserInfo calls it with the unchanged YID only to
     * store the refreshed name and id.
     */
    public void saveUserInfo(String yid, String user_name, String user_id) {
        SharePreferenceUtil.saveString("file_user_account_data",
                "key_user_account_yid", yid);
        SharePreferenceUtil.saveString("file_user_account_data",
                "key_user_account_uname", user_name);
        SharePreferenceUtil.saveString("file_user_account_data",
                "key_user_account_uid", user_id);
        AccountUtils.YID = yid;
        AccountUtils.user_id = user_id;
        AccountUtils.user_name = user_name;
    }


    /**
     * Clears only the stored keys; the fields in memory stay as they are. logout empties those
     * itself, and a later process start falls back to "yid_read_failed", which isUserLogin treats
     * as logged out.
     */
    public void removeUserInfo() {
        SharePreferenceUtil.removeKey("file_user_account_data",
                "key_user_account_yid");
        SharePreferenceUtil.removeKey("file_user_account_data",
                "key_user_account_uname");
        SharePreferenceUtil.removeKey("file_user_account_data",
                "key_user_account_uid");
    }


    /**
     * 游客登录
     */
    public void loginByTourists(String phone_num, String password, OnLoginResponseCallback onLoginResponseCallback) {
        LogOut.debug(TAG, "loginByTourists phone_num=" + phone_num);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", phone_num);
        map.put("password", password);
        map.put("sms_validate_code", password);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/tourists_bind_phone")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, " loginByTourists e=" + e.getMessage());
                        // With no callback, or no context to load the message from, the error is
                        // only logged.
                        if (onLoginResponseCallback == null || mContext == null) {
                            return;
                        }
                        onLoginResponseCallback.onFailed(-1, mContext.getString(R.string.error_unknown));
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogOut.debug(TAG, " loginByTourists onSuccess result=" + result);
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String message = object.getString("message");

                            // Code 8888 stores the identity from data.user and the temporary
                            // account from user_tmp. Unlike code 1, it neither notifies listeners
                            // nor calls loginAfter, so no profile refresh starts.
                            if (code == 8888) {
                                JSONObject data = object.getJSONObject("data");

                                JSONObject user = data.optJSONObject("user");
                                // When data has no "user" object, optJSONObject returns null; the
                                // resulting NullPointerException is caught below and reported as
                                // onFailed(-1).
                                String yid = user.getString("yid");
                                instance().setYID(yid);
                                // These unqualified names resolve to the static fields of
                                // AccountUtils, so the shared identity changes before saveUserInfo
                                // persists it.
                                user_name = user.optString("nick_name");
                                user_id = user.optString("_id");

                                JSONObject user_tmp = data.optJSONObject("user_tmp");
                                if (user_tmp != null) {
                                    cloud_balance = user_tmp.optDouble("cash_balance");
                                    cloud_gold_coin = user_tmp.optLong("gold_coin_balance");
                                    cloud_img_head = user_tmp.optString("headimgurl");
                                    String wechat_headimgurl = user_tmp.optString("wechat_headimgurl");
                                    // The avatar falls back to wechat_headimgurl, and to null when
                                    // both are empty; optString gives "" for missing keys, so
                                    // absent keys count as empty.
                                    if (StringUtil.isEmpty(cloud_img_head)) {
                                        cloud_img_head = StringUtil.isNotEmpty(wechat_headimgurl) ? wechat_headimgurl : null;
                                    }

                                    cloud_user_name = user_tmp.optString("nick_name");
                                    wechat_nickname = user_tmp.optString("wechat_nickname");
                                    // The display name is tried in order: nick_name, then
                                    // wechat_nickname, then phone_number. For example, nick_name
                                    // "" and wechat_nickname "Lee" give "Lee"; if both are empty
                                    // the phone number is used, which may itself be "".
                                    if (StringUtil.isEmpty(cloud_user_name)) {
                                        cloud_user_name = StringUtil.isNotEmpty(wechat_nickname) ? wechat_nickname : null;
                                    }

                                    cloud_phone = user_tmp.optString("phone_number");
                                    if (StringUtil.isEmpty(cloud_user_name)) {
                                        cloud_user_name = cloud_phone;
                                    }

                                    cloud_unionid = user_tmp.optString("wechat_unionid");
                                }
                                saveUserInfo(yid, user_name, user_id);

                                if (onLoginResponseCallback != null) {
                                    onLoginResponseCallback.onSucceed(message,
                                            data.optString("answer_desc", ""),
                                            data.optString("answer_url", ""));
                                }
                            } else if (code == 1) {
                                // 登录成功更新用户信息
                                JSONObject data = object.getJSONObject("data");
                                String yid = data.getString("yid");
                                instance().setYID(yid);


                                user_name = data.optString("user_name");
                                user_id = data.getString("user_id");

                                saveUserInfo(yid, user_name, user_id);

                                if (onLoginResponseCallback != null) {
                                    onLoginResponseCallback.onSucceed(message,
                                            data.optString("answer_desc", ""),
                                            data.optString("answer_url", ""));
                                }
                                // The order is: caller's callback, then accountStateChange on the
                                // listeners, then loginAfter starting the profile refresh, then
                                // the red-packet dialog on whichever activity is current.
                                AccountUtils.instance().notifyAccountListener(true, false, true);
                                AccountUtils.instance().loginAfter();
                                String novice_cash = data.optString("novice_cash");
                                LoginDialogHelper.showLoginSuccessRedpacket(ActivityManagerUtils.getInstance().getCurrentActivity(), novice_cash);
                            } else {
                                if (onLoginResponseCallback != null) {
                                    onLoginResponseCallback.onFailed(code, message);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing required key, reaches the
                            // caller as code -1 with the generic error string.
                            if (onLoginResponseCallback != null && mContext != null) {
                                onLoginResponseCallback.onFailed(-1, mContext.getString(R.string.error_unknown));
                            }
                        }
                    }
                });
    }

    /**
     * 微信登录
     */
    public void loginWithWechatByTourists(String code, final Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("wechat_code", code);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/tourists_bind_wechat")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "loginWithWechatByTourists onError e=" + e.getMessage());
                        Toast.makeText(ContextUtils.getApplicationContext(), mContext.getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "loginWithWechatByTourists onSuccess result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // saveUserInfo receives the nickname, so the static user_name becomes
                            // the nickname here. Listeners are not called directly; they hear only
                            // from the later refresh, which sends updateAccountInfo but not
                            // accountStateChange.
                            if (code == 1) {
                                // 登录成功更新用户信息
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String yid = dataObj.getString("yid");
                                instance().setYID(yid);

                                user_id = dataObj.getString("user_id");
                                nick_name = dataObj.optString("nickname");
                                avatar_image = dataObj.optString("headimgurl");
                                String phone_number = dataObj.optString("bind_phone");
                                saveUserInfo(yid, nick_name, user_id);
                                String answer_desc = dataObj.optString("answer_desc");
                                String answer_url = dataObj.optString("answer_url");
                                Toast.makeText(ContextUtils.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                AccountUtils.instance().loginAfter();
                                String novice_cash = dataObj.optString("novice_cash");
                                LoginDialogHelper.showLoginSuccessRedpacket(ActivityManagerUtils.getInstance().getCurrentActivity(), novice_cash);
                            } else if (code == 8888) {
                                // 游客
                                LogOut.debug("loginWithWechatByTourists", "code ");
                                JSONObject dataObj = jsonObject.optJSONObject("data");

                                JSONObject user = dataObj.optJSONObject("user");
                                // Uses optString, so a missing yid stores "" as the YID;
                                // isUserLogin then reports false.
                                String yid = user.optString("yid");
                                instance().setYID(yid);

                                user_id = user.optString("_id");
                                nick_name = user.optString("nick_name");
                                avatar_image = user.optString("headimgurl");
                                String bind_phone = user.optString("bind_phone");

                                JSONObject user_tmp = dataObj.optJSONObject("user_tmp");
                                if (user_tmp != null) {
                                    cloud_balance = user_tmp.optDouble("cash_balance");
                                    cloud_gold_coin = user_tmp.optLong("gold_coin_balance");
                                    cloud_img_head = user_tmp.optString("headimgurl");
                                    String wechat_headimgurl = user_tmp.optString("wechat_headimgurl");
                                    if (StringUtil.isEmpty(cloud_img_head)) {
                                        cloud_img_head = StringUtil.isNotEmpty(wechat_headimgurl) ? wechat_headimgurl : null;
                                    }

                                    cloud_user_name = user_tmp.optString("nick_name");
                                    wechat_nickname = user_tmp.optString("wechat_nickname");
                                    if (StringUtil.isEmpty(cloud_user_name)) {
                                        cloud_user_name = StringUtil.isNotEmpty(wechat_nickname) ? wechat_nickname : null;
                                    }

                                    cloud_phone = user_tmp.optString("phone_number");
                                    if (StringUtil.isEmpty(cloud_user_name)) {
                                        cloud_user_name = cloud_phone;
                                    }

                                    cloud_unionid = user_tmp.optString("wechat_unionid");
                                }
                                saveUserInfo(yid, nick_name, user_id);

                                // The check dialog appears only when user_tmp produced a display
                                // name through the fallback chain above.
                                if (!TextUtils.isEmpty(instance().cloud_user_name)) {
                                    TravelDialogHelper.showCheckDialog(ActivityManagerUtils.getInstance().getCurrentActivity(),
                                            "wechat", new TravelDialogHelper.BindSuccessListener() {
                                                @Override
                                                public void bindSuccess(boolean isSuccess) {
                                                    AccountUtils.instance().clearCloudData();
                                                }
                                            });
                                }
                            } else if (code != -6666 && !TextUtils.isEmpty(message)) {
                                Toast.makeText(ContextUtils.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            LogOut.debug("WxLogin OnFailed2", e.getMessage());
                        }
                    }
                });
    }

    /**
     * 手机号登录
     */
    public void smsLogin(String phone_num, String sms_validate_code, OnLoginResponseCallback onLoginResponseCallback) {
        LogOut.debug(TAG, "smsLogin phone_num=" + phone_num);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", phone_num);
        map.put("sms_validate_code", sms_validate_code);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/sms_submit")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "smsLogin onError e=" + e.getMessage());
                        if (onLoginResponseCallback != null && mContext != null) {
                            onLoginResponseCallback.onFailed(-1, mContext.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogOut.debug(TAG, "smsLogin onSuccess result=" + result);
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            if (code == 1) {
                                // 登录成功更新用户信息
                                JSONObject data = object.getJSONObject("data");
                                String yid = data.getString("yid");
                                instance().setYID(yid);
                                user_name = data.getString("user_name");
                                user_id = data.getString("user_id");
                                saveUserInfo(yid, user_name, user_id);
                                if (onLoginResponseCallback != null) {
                                    onLoginResponseCallback.onSucceed(message,
                                            data.optString("answer_desc", ""),
                                            data.optString("answer_url", ""));
                                }
                                AccountUtils.instance().loginAfter();
                                AccountUtils.instance().notifyAccountListener(true, false, true);
                                // 弹出红包的动画
                                String novice_cash = data.optString("novice_cash");
                                LoginDialogHelper.showLoginSuccessRedpacket(ActivityManagerUtils.getInstance().getCurrentActivity(), novice_cash);
                            } else if (onLoginResponseCallback != null) {
                                onLoginResponseCallback.onFailed(code, message);
                            }
                        } catch (Exception e) {
                            if (onLoginResponseCallback != null) {
                                onLoginResponseCallback.onFailed(-1, mContext.getString(R.string.error_unknown));
                            }
                        }
                    }
                });
    }

    /**
     * Returns the gold coin balance, the same value as getGold_coin_balance.
     */
    public long getUserAccount() {
        return gold_coin_balance;
    }

    /**
     * False for the three sentinel strings and for empty or null; every other YID counts as logged
     * in. Because logout sets YID to "", this reports false after any logout.
     */
    public boolean isUserLogin() {
        if (TextUtils.equals("yid_not_init", YID) || TextUtils.equals("yid_read_failed", YID)
                || TextUtils.equals("yid_logout", YID) || StringUtil.isEmpty(YID)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when a WeChat open id is known and no phone number is; both values come from
     * updateUserInfo or bindWechat.
     */
    public boolean isUserLoginByWeChat() {

        LogOut.debug("isUserLoginByWeChat", phoneNum + "   " + StringUtil.isEmpty(phoneNum));

        return StringUtil.isNotEmpty(wx_open_id) && StringUtil.isEmpty(phoneNum);
    }

    public String getUserName() {
        return user_name;
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * Returns the static tourist flag as the string "true" or "false".
     */
    public String getIsTravel() {
        return isTravel + "";
    }

    /**
     * Every successful login path ends here. It marks isLoginFirst, which nothing in this class
     * resets, and starts an updateUserInfo with no callback.
     */
    private void loginAfter() {
        isLoginFirst = true;
        updateUserInfo();
    }

    /**
     * Clears the static identity, balances and binding fields, plus the user type and ReadUtils
     * data. Instance fields such as nick_name, the diamond and ticket balances, and the cloud_*
     * and phone_* groups keep their values. It ends by telling listeners the account state
     * changed.
     */
    private void logout(boolean needClearYidCache, int screen_height, int rect_bottom) {
        // setYID("") first writes an empty yid cookie; the removeCookie call below then drops it,
        // so after logout no yid cookie is left.
        setYID("");
        user_name = "";
        user_id = "";
        cash_balance = 0;
        gold_coin_balance = 0l;
        avatar_image = "";
        alipay_account = "";
        wx_open_id = "";
        alipay_real_name = "";
        phoneNum = "";
        hasPassword = true;
        extract_cash_type = "";
        qq_account = "";
        isTravel = false;
        AccountUtils.instance().setUserType("");
        ReadUtils.clearData();

        CookieUtils.removeCookie("yid");
        // When false, the stored YID survives, so the constructor restores that session on the
        // next process start.
        if (needClearYidCache) {
            removeUserInfo();
        }
        notifyAccountListener(true, false, true);
    }


    /**
     * Public entry point; it passes -1 for the two screen values, which the private overload does
     * not read.
     */
    public void logout(boolean needClearYidCache) {
        logout(needClearYidCache, -1, -1);
    }

    /**
     * 用户信息主动更新方式
     */
    public void updateUserInfo() {
        updateUserInfo(null);
    }

    /**
     * Posts the current YID. Only code 1 changes state: it fills most fields, re-persists the
     * identity, sends updateAccountInfo to listeners and calls the callback with true. On a
     * transport error, a non-1 code or a parse error, the callback is never called, so it never
     * receives false.
     */
    public void updateUserInfo(final UpdateUserInfoCallBack updateUserInfoCallBack) {
        isUpdatingInfo = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("yid", YID);
        LogOut.debug(TAG, "updateUserInfo yid=" + YID);
        RetrofitHttpManager.post("http://api.appserver.example/user/behaviors/info")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "smsLogin onError e=" + e.getMessage());
                        // isUpdatingInfo is cleared on both outcomes, but this class only ever
                        // writes it.
                        isUpdatingInfo = false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "updateUserInfo onSuccess result=" + result);
                        isUpdatingInfo = false;
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            if (code == 1) {
                                JSONObject data = object.getJSONObject("data");
                                share_web_url = data.optString("share_web_url");
                                cash_exchange_info = data.optString("cash_exchange_info", "");
                                cash_exchange = data.optBoolean("cash_exchange", false);
                                gold_coin_rate = data.optLong("gold_coin_rate");
                                // getJSONObject throws when user_info is missing. The empty catch
                                // then swallows it, keeping the data-level fields already set
                                // above and skipping everything after this line.
                                JSONObject user_info = data.getJSONObject("user_info");
                                user_id = user_info.getString("_id");

                                user_name = user_info.optString("user_name", "");
                                unionid = user_info.optString("unionid", "");

                                tribute_bucket = user_info.optString("tribute_bucket", "");
                                cash_balance = user_info.optDouble("cash_balance");
                                accountInfoLoadSuccess = true;
                                alipay_account = user_info.optString("alipay_account", "");
                                wx_open_id = user_info.optString("wechat_open_id", "");
                                id_card = user_info.optString("id_card", "");
                                alipay_real_name = user_info.optString("real_name", "");
                                phoneNum = user_info.optString("phone_number", "");
                                hasPassword = user_info.optBoolean("has_password", true);
                                gold_coin_balance = user_info.optLong("gold_coin_balance");
                                diamond_balance = user_info.optLong("diamond_balance");
                                vip_cash_ticket = user_info.optLong("vip_cash_ticket");
                                cash_ticket = user_info.optLong("cash_ticket");
                                qq_account = user_info.optString("qq");

                                nick_name = user_info.optString("nick_name");
                                avatar_image = user_info.optString("avatar_image");
                                risk_status = user_info.optBoolean("risk_status", true);

                                wechat_nickname = user_info.optString("wechat_nickname");
                                String wechat_headimgurl = user_info.optString("wechat_headimgurl");

                                // Nickname and avatar fall back to their WeChat values, and become
                                // null when both sources are empty.
                                if (StringUtil.isEmpty(nick_name)) {
                                    nick_name = StringUtil.isNotEmpty(wechat_nickname) ? wechat_nickname : null;
                                }
                                if (StringUtil.isEmpty(avatar_image)) {
                                    avatar_image = StringUtil.isNotEmpty(wechat_headimgurl) ? wechat_headimgurl : null;
                                }

                                // Overwrites whatever touristsLogin set, so the server's
                                // is_tourists value decides the mode from here on.
                                isTravel = user_info.optBoolean("is_tourists", false);
                                gender = user_info.optString("gender");
                                birth_day = user_info.optString("birth_day");
                                readTimePlan = user_info.optString("readTimePlan");

                                extract_cash_upper_limit = user_info.optDouble("extract_cash_upper_limit");

                                extract_cash_type = data.optString("extract_cash_type");

                                novice_extract_status = user_info.optString("novice_extract_status");
                                invite_cash = user_info.optDouble("invite_cash", 0);

                                image_verify_show = data.optInt("image_verify_show");

                                user_exception_show = data.optInt("user_exception_show");

                                // Missing keys give 0 and replace the static defaults of 30000 and
                                // 300000. The time value arrives in seconds and is stored in
                                // milliseconds, so 300 becomes 300000.
                                dialog_account_space = data.optInt("tourists_pop_gold", 0);
                                dialog_time_space = data.optInt("tourists_pop_time", 0) * 1000;
                                video_switch = data.optInt("small_video_recommend", 1) == 1;
                                feed_switch = data.optInt("feed_recommend", 1) == 1;
                                LogOut.debug("updateUserInfo:--", "nick_name=" + nick_name + ";birth_day=" + birth_day + ";gender=" + gender + ";avatar_image=" + avatar_image);
                                saveUserInfo(YID, user_name, user_id);
                                // Stored under its own key; this class never reads it back.
                                SharePreferenceUtil.saveBoolean("file_user_account_data", "key_user_account_is_tourists", isTravel);
                                AccountUtils.instance().setUserType(user_info.optString("type", ""));
                                AccountUtils.instance().notifyAccountListener(false, true, true);

                                if (updateUserInfoCallBack != null) {
                                    updateUserInfoCallBack.updateUserInforesult(true);
                                }

                                // isFirstInit is static, so this runs once per process, on the
                                // first successful refresh, and calls
                                // TravelDialogHelper.initAccount only when the account is a
                                // tourist.
                                if (isFirstInit) {
                                    isFirstInit = false;
                                    if (isTravel) {
                                        TravelDialogHelper.initAccount();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Uses getString for nickname and headimgurl, so a response missing either one throws a
     * JSONException that is only printed. Unlike loginWithWechatByTourists, the success branch
     * notifies listeners with accountStateChange before loginAfter.
     */
    public void loginWithWeChat(String code, final Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("wechat_code", code);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/wechat_submit")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "loginWithWeChat onError e=" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "loginWithWeChat onSuccess result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 1) {
                                // 登录成功更新用户信息
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                String yid = dataObj.getString("yid");
                                instance().setYID(yid);

                                user_id = dataObj.getString("user_id");
                                nick_name = dataObj.getString("nickname");
                                avatar_image = dataObj.getString("headimgurl");
                                saveUserInfo(yid, nick_name, user_id);
                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                                AccountUtils.instance().notifyAccountListener(true, false, true);
                                AccountUtils.instance().loginAfter();

                                String novice_cash = dataObj.optString("novice_cash");
                                LoginDialogHelper.showLoginSuccessRedpacket(ActivityManagerUtils.getInstance().getCurrentActivity(), novice_cash);
                            } else if (code != -6666 && !TextUtils.isEmpty(message)) {
                                Toast.makeText(ContextUtils.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 新绑定流程手机
     */
    private OnBindRequestCallback onBindPhoneRequestCallback;

    /**
     * Sends no yid parameter; the account is identified only by the cookie. Whatever the code, a
     * non-empty yid in the response replaces the current one. The success status is always "1".
     */
    public void bindPhoneNew(String phone_num, String sms_validate_code, final OnBindRequestCallback onBindRequestCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", phone_num);
        map.put("sms_validate_code", sms_validate_code);
        RetrofitHttpManager.post("http://api.appserver.example/user/social_contact/apprentice_binding_phone")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "bindPhoneNew onError e=" + e.getMessage());
                        if (onBindRequestCallback != null) {
                            onBindRequestCallback.onFailed("-1", mContext.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "bindPhoneNew onSuccess result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");

                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String yid = dataObj == null ? null : dataObj.optString("yid");
                            if (StringUtil.isNotEmpty(yid)) {
                                instance().setYID(yid);
                            }
                            if (onBindRequestCallback != null) {
                                if (code == 1) {
                                    onBindRequestCallback.onSuccess(String.valueOf(code));
                                } else {
                                    onBindRequestCallback.onFailed(String.valueOf(code), message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * binding_type selects which side of the pair is being attached: "0" or "1". On code 1, status
     * "1" means the other side did not exist yet and a refresh follows; status "2" means both
     * existed and nothing is refreshed. For example, type "0" with a phone_user present gives "2",
     * while type "1" with no wechat_user gives "1" plus updateUserInfo.
     */
    public void bindPhone(final String phone_num, String sms_validate_code, final String binding_type, final OnBindRequestCallback onBindRequestCallback) {
        onBindPhoneRequestCallback = onBindRequestCallback;

        HashMap<String, String> map = new HashMap<>();
        map.put("yid", AccountUtils.instance().getYID());
        map.put("phone_number", phone_num);
        map.put("sms_validate_code", sms_validate_code);
        map.put("binding_type", binding_type);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/binding_phone_number")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "bindPhone onError e=" + e.getMessage());
                        if (onBindPhoneRequestCallback != null) {
                            onBindPhoneRequestCallback.onFailed("-1", mContext.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "bindPhone onSuccess result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            JSONObject dataObj = jsonObject.optJSONObject("data");


                            // A non-empty yid in the response replaces the current one before the
                            // code is checked, so a failed bind can still switch the identity.
                            String yid = dataObj == null ? null : dataObj.optString("yid");
                            if (StringUtil.isNotEmpty(yid)) {
                                instance().setYID(yid);
                            }
                            if (code == 1) {
                                total_balance = dataObj.optDouble("amount");
                                JSONObject phone_user = dataObj.optJSONObject("phone_user");
                                if (phone_user != null) {
                                    phone_number = phone_user.optString("phone_number");
                                    phone_img_head = phone_user.optString("avatar_image");
                                    phone_balance = phone_user.optDouble("cash_balance");
                                    phone_user_name = phone_user.optString("nick_name", "");
                                    phone_gold_coin = phone_user.optLong("gold_coin_balance");
                                }
                                JSONObject wechat_user = dataObj.optJSONObject("wechat_user");
                                if (wechat_user != null) {
                                    // The WeChat side's values overwrite the main avatar, name and
                                    // balances, so the screen shows them before any refresh.
                                    avatar_image = wechat_user.optString("wechat_headimgurl");
                                    user_name = wechat_user.optString("wechat_nickname");
                                    wechat_nickname = wechat_user.optString("wechat_nickname");
                                    cash_balance = wechat_user.optDouble("cash_balance");
                                    gold_coin_balance = wechat_user.optLong("gold_coin_balance");

                                }

                                if (phone_user == null && binding_type.equals("0")) {
                                    onBindPhoneRequestCallback.onSuccess("1");
                                    updateUserInfo();
                                } else if (binding_type.equals("0")) {
                                    onBindPhoneRequestCallback.onSuccess("2");
                                } else if (wechat_user == null && binding_type.equals("1")) {
                                    onBindPhoneRequestCallback.onSuccess("1");
                                    updateUserInfo();
                                } else {
                                    onBindPhoneRequestCallback.onSuccess("2");
                                }
                            } else {
                                onBindPhoneRequestCallback.onFailed(String.valueOf(code), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 新编辑个人信息——编辑微信用户信息
     */
    public void bindWechat(String code, final String binding_type, final OnBindRequestCallback onBindRequestCallback) {
        onBindPhoneRequestCallback = onBindRequestCallback;

        HashMap<String, String> map = new HashMap<>();
        map.put("yid", AccountUtils.instance().getYID());
        map.put("unionid", unionid);
        map.put("wechat_code", code);
        map.put("binding_type", binding_type);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/binding_wechat")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "bindWechat onError e=" + e.getMessage());
                        if (onBindPhoneRequestCallback != null) {
                            onBindPhoneRequestCallback.onFailed("-1", mContext.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, "bindWechat onSuccess result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");

                            if (code == 1) {
                                if (onBindPhoneRequestCallback != null) {
                                    onBindPhoneRequestCallback.onSuccess(String.valueOf(code));
                                }

                                JSONObject data = jsonObject.optJSONObject("data");
                                if ("0".equals(binding_type)) {
                                    String type = data.optString("type");
                                    total_balance = data.optDouble("amount");
                                    unionid = data.optString("unionid");
                                    wx_open_id = data.optString("wechat_open_id");
                                    JSONObject phone_user = data.optJSONObject("phone_user");
                                    if (phone_user != null) {
                                        phoneNum = phone_user.optString("phone_number");
                                        phone_img_head = phone_user.optString("avatar_image");
                                        phone_balance = phone_user.optDouble("cash_balance");
                                        phone_user_name = phone_user.optString("nick_name");
                                        phone_gold_coin = phone_user.optLong("gold_coin_balance");
                                    }
                                    JSONObject wechat_user = data.optJSONObject("wechat_user");
                                    if (wechat_user != null) {
                                        avatar_image = wechat_user.optString("wechat_headimgurl");
                                        user_name = wechat_user.optString("wechat_nickname");
                                        cash_balance = wechat_user.optDouble("cash_balance");
                                        gold_coin_balance = wechat_user.optLong("gold_coin_balance");
                                    }

                                    // This branch updates the cookie and the field but not the
                                    // stored YID. loginAfter's refresh then persists it through
                                    // saveUserInfo, but only if that refresh succeeds.
                                    if (phone_user == null || wechat_user == null) {
                                        String yid = data.optString("yid");
                                        if (StringUtil.isNotEmpty(yid)) {
                                            CookieUtils.addCookie("yid", yid);
                                            YID = yid;
                                        }
                                        AccountUtils.instance().loginAfter();
                                    } else {
                                        Activity activity = ActivityManagerUtils.getInstance().getCurrentActivity();
                                        if (activity != null) {
                                            Intent intent = new Intent(activity, BindingPhoneActivity.class);
                                            intent.putExtra("key_from", "bind_wechat");
                                            activity.startActivity(intent);
                                        }
                                    }
                                } else {
                                    // For any binding_type other than "0", a non-empty yid is
                                    // adopted, a refresh starts, and the YID is written straight
                                    // to preferences.
                                    String yid = data.optString("yid");
                                    if (StringUtil.isNotEmpty(yid)) {
                                        CookieUtils.addCookie("yid", yid);
                                        YID = yid;
                                        AccountUtils.instance().loginAfter();
                                        SharePreferenceUtil.saveString(
                                                "file_user_account_data",
                                                "key_user_account_yid", yid);
                                    }

                                }
                            } else {
                                // The toast appears only for type "0". The callback always gets
                                // the code "-1", not the server's code.
                                if ("0".equals(binding_type)) {
                                    ShowToastUtils.showToast(ContextUtils.getApplicationContext(), message, Toast.LENGTH_SHORT);
                                }
                                if (onBindPhoneRequestCallback != null) {
                                    onBindPhoneRequestCallback.onFailed("-1", message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public double getCash_balance() {
        return cash_balance;
    }


    /**
     * True once updateUserInfo has read a non-empty alipay_account; logout empties it.
     */
    public boolean isUserBindAlipayAccount() {
        return StringUtil.isNotEmpty(alipay_account);
    }

    public String getUserWxOpenId() {
        return wx_open_id;
    }

    public String getUnionid() {
        return unionid;
    }

    /**
     * These setters change memory only; the next successful refresh overwrites them.
     */
    public void setUserWxOpenId(String wx_open_id) {
        AccountUtils.wx_open_id = wx_open_id;
    }

    public String getUserAlipayAccount() {
        return alipay_account;
    }

    public String getUserRealName() {
        return alipay_real_name;
    }

    public void setUserRealName(String real_name) {
        AccountUtils.alipay_real_name = real_name;
    }

    public String getUserPhone() {
        return phoneNum;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    /**
     * Also read by touristsLogin, which reports through whichever callback the last autoLogin
     * stored here; it may be null.
     */
    private OnAutoLoginResponseCallback mOnAutoLoginResponseCallback;

    /**
     * Guards against overlapping auto-logins. getAndSet returns the old value, so a call made
     * while one is in flight returns at once and its callback is never invoked. Both response
     * handlers clear the flag.
     */
    private AtomicBoolean autoing = new AtomicBoolean(false);

    /**
     * On code 1 it takes the returned identity, calling setYID and saveUserInfo only when the YID
     * changed, then always runs loginAfter. Any other code logs out and wipes the stored identity.
     * The screen values are passed through to logout.
     */
    public void autoLogin(String yid, final OnAutoLoginResponseCallback onAutoLoginResponseCallback, int screen_height, int rect_bottom) {
        if (autoing.getAndSet(true)) {
            return;
        }
        autoing.set(true);
        mOnAutoLoginResponseCallback = onAutoLoginResponseCallback;
        HashMap<String, String> map = new HashMap<>();
        map.put("yid", yid);
        RetrofitHttpManager.post("http://api.appserver.example/user/login/auto_submit")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        autoing.set(false);
                        LogOut.debug(TAG, "autoLogin onError e=" + e.getMessage());
                        if (mOnAutoLoginResponseCallback != null && mContext != null) {
                            mOnAutoLoginResponseCallback.onFailed(-1, mContext.getString(R.string.error_unknown));
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        autoing.set(false);
                        try {
                            LogOut.debug(TAG, "autoLogin onSuccess result=" + result);
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            // Set only once code and message have parsed. After a transport error
                            // the flag stays false, so tryAutoLoginData will try again.
                            hasExcuAutoLoginMethod = true;
                            if (code == 1) {
                                String yid = object.getJSONObject("data").getString("yid");
                                user_name = object.getJSONObject("data").getString("user_name");
                                user_id = object.getJSONObject("data").getString("user_id");
                                if (!TextUtils.equals(AccountUtils.YID, yid)) {
                                    instance().setYID(yid);
                                    saveUserInfo(yid, user_name, user_id);
                                }
                                loginAfter();
                                if (mOnAutoLoginResponseCallback != null) {
                                    mOnAutoLoginResponseCallback.onSucceed(message);
                                }
                            } else {
                                if (mOnAutoLoginResponseCallback != null) {
                                    mOnAutoLoginResponseCallback.onFailed(code, message);
                                }
                                LogOut.debug("autoLogin failed", message);
                                logout(true, screen_height, rect_bottom);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Sets hasExcuAutoLoginMethod before the request, so tryAutoLoginData will not start an
     * auto-login afterwards even if this request fails. The success path mirrors autoLogin, except
     * that it sets the tourist flag first.
     */
    public void touristsLogin(final int screen_height, final int rect_bottom) {
        hasExcuAutoLoginMethod = true;
        RetrofitHttpManager.post("http://api.appserver.example/user/login/tourists_submit")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "touristsLogin onError e=" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogOut.debug(TAG, "touristsLogin onSuccess result=" + result);
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            if (code == 1) {
                                String yid = object.getJSONObject("data").getString("yid");
                                user_name = object.getJSONObject("data").getString("user_name");
                                user_id = object.getJSONObject("data").getString("user_id");
                                isTravel = true;
                                if (!TextUtils.equals(AccountUtils.YID, yid)) {
                                    instance().setYID(yid);
                                    saveUserInfo(yid, user_name, user_id);
                                }
                                loginAfter();
                                if (mOnAutoLoginResponseCallback != null) {
                                    mOnAutoLoginResponseCallback.onSucceed(message);
                                }
                            } else {
                                if (mOnAutoLoginResponseCallback != null) {
                                    mOnAutoLoginResponseCallback.onFailed(code, message);
                                }
                                LogOut.debug("touristsLogin failed", message);
                                // A non-1 code wipes both the stored and the in-memory identity,
                                // just as a failed autoLogin does.
                                logout(true, screen_height, rect_bottom);
                            }
                        } catch (Exception e) {
                            LogOut.debug("touristsLogin failed", e.getMessage());
                        }
                    }
                });
    }

    public String getYID() {
        LogOut.debug(TAG, "getYID  yid=" + YID);
        return YID;
    }

    /**
     * Updates memory and the cookie only. To survive a restart the value must also pass through
     * saveUserInfo or a direct preference write, as bindWechat does.
     */
    public void setYID(String yid) {
        AccountUtils.YID = yid;
        CookieUtils.addCookie("yid", yid);
        LogOut.debug(TAG, "setYID  yid=" + yid);
    }

    /**
     * hasPassword starts true and returns to true on logout, so this reports an empty password
     * only after a refresh has read has_password as false.
     */
    public boolean passwordIsEmpty() {
        return !hasPassword;
    }

    public long getGold_coin_balance() {
        return gold_coin_balance;
    }

    public long getDiamond_balance() {
        return diamond_balance;
    }

    public long getCash_ticket() {
        return cash_ticket;
    }

    public long getVip_cash_ticket() {
        return vip_cash_ticket;
    }


    public String getAvatar_image() {
        return avatar_image;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birth_day;
    }

    public String getNickName() {
        LogOut.debug("updateUserInfo--4", nick_name);
        return nick_name;
    }


    // 游客模式
    public static boolean isTravel = false;

    /**
     * Thresholds for tourist dialogs: a coin amount and a time in milliseconds. The first
     * successful refresh replaces both.
     */
    public static int dialog_account_space = 30000;
    public static int dialog_time_space = 300000;

    // 首页初始化
    private static boolean isFirstInit = true;
    // 是否第一次登录
    public boolean isLoginFirst = false;

    private boolean isUpdatingInfo = false;

    /**
     * Becomes true once a refresh has parsed as far as cash_balance; nothing in this class sets it
     * back to false.
     */
    public boolean accountInfoLoadSuccess = false;

    // 自动登录或游客登录是否已执行
    public boolean hasExcuAutoLoginMethod = false;

    /**
     * Starts autoLogin with the current YID and no callback only when neither autoLogin nor
     * touristsLogin has marked the flag. Calling it repeatedly is harmless while a request is in
     * flight, because the autoing guard drops the extra calls.
     */
    public void tryAutoLoginData() {
        try {
            LogOut.debug("hasExcuAutoLoginMethod" + hasExcuAutoLoginMethod);
            if (!hasExcuAutoLoginMethod) {
                // 自动登录的方法没有被执行
                autoLogin(getYID(), null, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both the real name and the id card are non-empty; either one being
     * null or "" gives false.
     */
    public boolean ifUserNeedVerify() {
        return StringUtil.isNotEmpty(getUserRealName()) && StringUtil.isNotEmpty(getId_card());
    }


    public double getExtract_cash_upper_limit() {
        return extract_cash_upper_limit;
    }

    /** Whether the account has WeChat, which a withdraw goes to. */
    public boolean isBound() {
        return StringUtil.isNotEmpty(wx_open_id);
    }

    public String getBindState() {
        // WeChat takes priority over phone: with both bound the result is "wechat", with only a
        // phone it is "phone", and with neither it is "none".
        return isBound() ? "wechat" : StringUtil.isNotEmpty(phoneNum) ? "phone" : "none";
    }

    /** A new user, whose novice withdraw is still open. */
    public boolean isNewUser() {
        // Only the exact string "1" counts; null, "" or any other status gives false.
        return "1".equals(novice_extract_status);
    }

    /** Cash from invited friends, beside the user's own. */
    public double getInviteCash() {
        return invite_cash;
    }

    /**
     * accountStateChange runs after logins and logouts, and updateAccountInfo after a successful
     * profile refresh; both run on the thread that delivered the response.
     */
    public interface AccountListener {

        void accountStateChange();

        void updateAccountInfo();
    }

    /**
     * Guarded by its own monitor, separate from the singleton lock.
     */
    private final List<AccountListener> calls = new ArrayList<>();

    /**
     * Null is ignored and duplicates are allowed, so a listener added twice is called twice per
     * notification.
     */
    public void addAccountListener(AccountListener call) {
        if (call != null) {
            synchronized (calls) {
                calls.add(call);
            }
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice must be
     * removed twice.
     */
    public void removeAccountListener(AccountListener call) {
        if (call != null) {
            synchronized (calls) {
                calls.remove(call);
            }
        }
    }

    /**
     * Calls listeners synchronously while holding the list's monitor. A listener must not add or
     * remove listeners from inside its callback: the monitor is re-entrant, and changing the list
     * mid-iteration makes the ArrayList iterator throw ConcurrentModificationException. The
     * success argument is not read.
     */
    public void notifyAccountListener(boolean refreshAccountState,
                                      boolean updateAccountInfo, boolean success) {
        synchronized (calls) {
            Iterator<AccountListener> iter = calls.iterator();
            while (iter.hasNext()) {
                AccountListener commCall = iter.next();
                if (commCall != null) {
                    if (refreshAccountState) {
                        commCall.accountStateChange();
                    }
                    if (updateAccountInfo) {
                        commCall.updateAccountInfo();
                    }
                }
            }
        }
    }


    /**
     * On code 1 it refreshes the profile so balances show the reward; errors and other codes are
     * silently ignored.
     */
    public void addCircleReward() {
        RetrofitHttpManager.post("http://api.appserver.example/user/tasks/circle_step_reward")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optInt("code") == 1) {
                                AccountUtils.instance().updateUserInfo();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Sends ad_type unchanged. On code 1 it refreshes the profile and passes the raw response
     * string to the reward dialog.
     */
    public void addAdReward(String ad_type) {
        RetrofitHttpManager.post("http://api.appserver.example/user/tasks/ad_reward")
                .params("ad_type", ad_type)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optInt("code") == 1) {
                                AccountUtils.instance().updateUserInfo();
                                DialogHelper.showADRewardDialog(result);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * onFailed receives -1 for transport or parse errors; otherwise it receives the server's own
     * code.
     */
    public interface OnLoginResponseCallback {
        void onSucceed(String result, String answerDesc, String answerUrl);

        void onFailed(int code, String result);
    }

    public interface OnAutoLoginResponseCallback {
        void onSucceed(String result);

        void onFailed(int code, String result);
    }

    /**
     * Codes and statuses arrive as strings: "-1" for transport errors, and from bindPhone the
     * status "1" or "2" as described there.
     */
    public interface OnBindRequestCallback {
        void onSuccess(String status);

        void onFailed(String code, String result);
    }

    /**
     * updateUserInfo only ever calls this with true, and only after a code-1 response.
     */
    public interface UpdateUserInfoCallBack {
        void updateUserInforesult(boolean isSuccess);
    }
}
