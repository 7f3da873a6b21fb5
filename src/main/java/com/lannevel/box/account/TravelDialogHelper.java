/*
 * Shows guest-mode login prompts and walks a guest through binding to a cloud account. showDialog
 * throttles its prompt using the static baseline fields that initAccount seeds and that each shown
 * prompt resets, while showLoginDialog shows the same layout with no checks. showCheckDialog
 * stores the caller's listener and compares the local guest profile with the cloud profile, then
 * hands off to showBindConfirmDialog, which posts a phone or WeChat bind request. The single
 * static listener hears false on close or failure and true on success; success also saves the new
 * identity and notifies account listeners.
 */
package com.lannevel.box.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.ImageLoaderUtil;
import com.melneza.baseutils.LogOut;
import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.lannevel.box.R;
import com.lannevel.box.customview.CircleImageView;
import com.lannevel.box.utils.ShowToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TravelDialogHelper {


    private static boolean isFirstShow = true;
    /**
     * Baseline value from getUserAccount, rounded down to a multiple of dialog_account_space, and
     * the time it was taken; the next throttled prompt is measured against both.
     */
    private static long account = 0;
    private static long time = 0;

    /**
     * The tag is built from AccountUtils, so these log lines appear under that class's name rather
     * than this one's.
     */
    private static final String TAG = AccountUtils.class.getSimpleName();


    /**
     * Seeds the baseline so the first prompt waits a full step and interval; without it both
     * fields stay 0, and the first qualifying value passes at once. For example, value 45678 with
     * space 10000 gives 4 after truncation and a baseline of 40000.
     */
    public static void initAccount() {
        account = (int) (AccountUtils.instance().getUserAccount() / AccountUtils.dialog_account_space) * AccountUtils.dialog_account_space;
        time = System.currentTimeMillis();
    }

    /**
     * 显示游客模式登录弹窗
     */
    public static void showDialog(Context context) {

        LogOut.debug("getUserAccount", account + "  " + time);
        LogOut.debug("getUserAccount", AccountUtils.instance().getUserAccount() + "  ");

        // Values below 30000 never show a prompt, whatever the other state.
        if(AccountUtils.instance().getUserAccount() >= 30000) {//达到30000才触发登录弹窗

        } else {
            return;
        }

        // Between 30000 and 299999, every condition must hold: a non-null context, both spacings
        // nonzero, growth of at least one full step past the baseline, and enough elapsed time.
        // With baseline 40000 and space 10000, 49999 is rejected and 50000 passes once the
        // interval has elapsed.
        if(AccountUtils.instance().getUserAccount() < 300000) {

            if(context != null && AccountUtils.dialog_account_space != 0
                    && AccountUtils.dialog_time_space != 0 && ((AccountUtils.instance().getUserAccount() - account) >= AccountUtils.dialog_account_space)
                    && System.currentTimeMillis() - time >= AccountUtils.dialog_time_space) {
            } else {
                return;
            }

        } else if(AccountUtils.instance().getUserAccount() >= 300000) {//只弹出一次

            if(isFirstShow) {

            } else {
                return;
            }

        }

        LogOut.debug("getUserAccount", account + "  " + time);
        // The state is updated before the dialog is built, so the next prompt needs another full
        // step and interval. For example, 52345 becomes a new baseline of 50000.
        isFirstShow = false;
        account = (int) (AccountUtils.instance().getUserAccount() / AccountUtils.dialog_account_space) * AccountUtils.dialog_account_space;
        time = System.currentTimeMillis();

        // The login button closes this prompt before opening the login guide, so the two dialogs
        // are never stacked.
        final Dialog travelDialog = new Dialog(context, R.style.BaseDialog);
        travelDialog.setContentView(R.layout.travel_dialog);

        travelDialog.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
                LoginDialogHelper.showLoginGuideDialog(context);
            }
        });

        travelDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
            }
        });

        travelDialog.show();
    }

    /**
     * 显示登录弹窗
     */
    public static void showLoginDialog(Context context) {

        // Uses the same layout and buttons as showDialog but skips the thresholds and leaves the
        // baseline fields and isFirstShow unchanged.
        final Dialog travelDialog = new Dialog(context, R.style.BaseDialog);
        travelDialog.setContentView(R.layout.travel_dialog);

        travelDialog.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
                LoginDialogHelper.showLoginGuideDialog(context);
            }
        });

        travelDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
            }
        });

        travelDialog.show();
    }

    /**
     * 显示微信或者手机登录弹窗
     */
    public static void showCheckDialog(Context context, String from, BindSuccessListener bindSuccessListener) {
        // Replaces any earlier listener; the close buttons and both bind callbacks report to
        // whichever listener was stored last.
        mBindSuccessListener = bindSuccessListener;
        final Dialog travelDialog = new Dialog(context, R.style.BaseDialog);
        travelDialog.setContentView(R.layout.travel_check_dialog);

        // Passes from through unchanged; it later selects the phone or WeChat bind request.
        travelDialog.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
                showBindConfirmDialog(context, from);
            }
        });

        // Closing counts as a failed bind, so the caller always hears false here rather than
        // nothing.
        travelDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBindSuccessListener != null) {
                    mBindSuccessListener.bindSuccess(false);
                }
                travelDialog.dismiss();
            }
        });

        TextView tv_tourists_name = travelDialog.findViewById(R.id.tv_tourists_name);
        tv_tourists_name.setText(AccountUtils.instance().getUserName());

        CircleImageView img_tourists_head = travelDialog.findViewById(R.id.img_tourists_head);
        ImageLoaderUtil.loadCacheImg(img_tourists_head, AccountUtils.instance().getAvatar_image(), R.drawable.touristor_icon);

        TextView tv_tourists_flash = travelDialog.findViewById(R.id.tv_tourists_flash);
        tv_tourists_flash.setText(AccountUtils.instance().getGold_coin_balance() + " 闪电币");

        TextView tv_tourists_balance = travelDialog.findViewById(R.id.tv_tourists_balance);
        tv_tourists_balance.setText(AccountUtils.instance().getCash_balance() + " 现金");

        TextView tv_user_name = travelDialog.findViewById(R.id.tv_user_name);
        tv_user_name.setText(AccountUtils.instance().cloud_user_name);

        CircleImageView img_user_head = travelDialog.findViewById(R.id.img_user_head);
        ImageLoaderUtil.loadCacheImg(img_user_head, AccountUtils.instance().cloud_img_head, R.drawable.touristor_icon);

        TextView tv_user_flash = travelDialog.findViewById(R.id.tv_user_flash);
        tv_user_flash.setText(AccountUtils.instance().cloud_gold_coin + " 闪电币");

        TextView tv_user_balance = travelDialog.findViewById(R.id.tv_user_balance);
        tv_user_balance.setText(AccountUtils.instance().cloud_balance + " 现金");

        travelDialog.show();
    }

    /**
     * Reports through the static listener, so calling it without showCheckDialog first uses
     * whatever listener an earlier call left, or none.
     */
    public static void showBindConfirmDialog(Context context, final String from) {

        final Dialog travelDialog = new Dialog(context, R.style.BaseDialog);
        // Shows only the cloud profile, the account the guest will be switched into.
        travelDialog.setContentView(R.layout.travel_check_dialog2);

        TextView tv_user_name = travelDialog.findViewById(R.id.tv_user_name);
        tv_user_name.setText(AccountUtils.instance().cloud_user_name);

        CircleImageView img_user_head = travelDialog.findViewById(R.id.img_user_head);
        ImageLoaderUtil.loadCacheImg(img_user_head, AccountUtils.instance().cloud_img_head, R.drawable.touristor_icon);

        TextView tv_user_flash = travelDialog.findViewById(R.id.tv_user_flash);
        tv_user_flash.setText(AccountUtils.instance().cloud_gold_coin + " 闪电币");

        TextView tv_user_balance = travelDialog.findViewById(R.id.tv_user_balance);
        tv_user_balance.setText(AccountUtils.instance().cloud_balance + " 现金");

        travelDialog.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                travelDialog.dismiss();
                // Only the exact string phone picks the phone request; any other value, null
                // included, falls through to WeChat.
                if ("phone".equals(from)) {
                    bindPhoneAccount();
                } else {
                    bindWeChatAccount();
                }
            }
        });

        travelDialog.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBindSuccessListener != null) {
                    mBindSuccessListener.bindSuccess(false);
                }
                travelDialog.dismiss();

            }
        });

        travelDialog.show();
    }

    /**
     * Sends the cloud unionid and handles the reply asynchronously; the listener hears false on a
     * network error or a non-1 code.
     */
    private static void bindWeChatAccount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("unionid", AccountUtils.instance().cloud_unionid);

        RetrofitHttpManager.post("https://api.example/user/login/tourists_bind_wechat_submit")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, " bindWeChatAccount onError e=" + e.getMessage());
                        ShowToastUtils.showToast(ContextUtils.getApplicationContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        if (mBindSuccessListener != null) {
                            mBindSuccessListener.bindSuccess(false);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, " bindWeChatAccount onSuccess result=" + result);
                        try {
                            final JSONObject object = new JSONObject(result);
                            // "data" may be missing from a failure answer; the code decides.
                            final JSONObject data = object.optJSONObject("data");
                            // A code of 1 means success; the listener hears true before the yid
                            // and user_id fields are read.
                            final int code = object.getInt("code");
                            if (code == 1) {
                                if (mBindSuccessListener != null) {
                                    mBindSuccessListener.bindSuccess(true);
                                }

                                final String yid = data.getString("yid");
                                // Only the WeChat path stores yid as a cookie; the phone path
                                // saves it to AccountUtils alone.
                                CookieUtils.addCookie("yid", yid);
                                final String user_name = data.optString("user_name");
                                final String user_id = data.getString("user_id");
                                // The new yid is set and saved before updateUserInfo runs, so the
                                // refresh uses the bound identity.
                                AccountUtils.instance().setYID(yid);
                                AccountUtils.instance().saveUserInfo(yid, user_name, user_id);

                                AccountUtils.instance().updateUserInfo();

                                ShowToastUtils.showToast(ContextUtils.getApplicationContext(), "切换成功", Toast.LENGTH_LONG);

                                // Listeners are notified only after the new identity is saved and
                                // the refresh started.
                                sendRefreshAccountStateBroadcast();

                            } else {
                                if (mBindSuccessListener != null) {
                                    mBindSuccessListener.bindSuccess(false);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Mirrors bindWeChatAccount, except that it sends the cloud phone number and sets no yid
     * cookie.
     */
    private static void bindPhoneAccount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", AccountUtils.instance().cloud_phone);

        RetrofitHttpManager.post("https://api.example/user/login/tourists_bind_phone_submit")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogOut.debug(TAG, "bindPhoneAccount onError e=" + e.getMessage());
                        ShowToastUtils.showToast(ContextUtils.getApplicationContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        if (mBindSuccessListener != null) {
                            mBindSuccessListener.bindSuccess(false);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug(TAG, " bindPhoneAccount onSuccess result=" + result);
                        try {
                            final JSONObject object = new JSONObject(result);
                            final JSONObject data = object.optJSONObject("data");
                            final int code = object.getInt("code");
                            // As in the WeChat path, success is reported before data is read, and
                            // any exception after that is only printed.
                            if (code == 1) {
                                if (mBindSuccessListener != null) {
                                    mBindSuccessListener.bindSuccess(true);
                                }

                                final String yid = data.getString("yid");
                                final String user_name = data.optString("user_name");
                                final String user_id = data.getString("user_id");
                                AccountUtils.instance().setYID(yid);
                                AccountUtils.instance().saveUserInfo(yid, user_name, user_id);

                                AccountUtils.instance().updateUserInfo();

                                ShowToastUtils.showToast(ContextUtils.getApplicationContext(), "切换成功", Toast.LENGTH_LONG);

                                sendRefreshAccountStateBroadcast();

                            } else {
                                if (mBindSuccessListener != null) {
                                    mBindSuccessListener.bindSuccess(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Shared by every dialog and callback in this class; it is written only in showCheckDialog and
     * may be null.
     */
    private static BindSuccessListener mBindSuccessListener;
    /**
     * Notifies account listeners through AccountUtils with three fixed flags and no other work.
     */
    private static void sendRefreshAccountStateBroadcast() {

        AccountUtils.instance().notifyAccountListener(true, false, true);

    }

    /**
     * The caller gets one boolean: true after a successful bind, and false on close, network error
     * or a non-1 code.
     */
    public interface BindSuccessListener {
        /**
         * 绑定完成
         *
         * @param flag    是否成功 true:成功  false：失败
         */
        void bindSuccess(boolean flag);
    }

}
