/*
 * Runs the login popup flow: a guide panel offering WeChat or phone login, a phone panel with an
 * SMS code countdown, and the agreement and privacy links. showLoginGuideDialog builds the dialog
 * and wires every listener. The static dialog, mContext, cdt and canSendMsg fields are shared by
 * the listeners, the two login callbacks and the timer helpers, so only one guide dialog is
 * tracked at a time. ifNeedShowLoginWindow shows the guide once, controlled by a stored flag.
 * showLoginSuccessRedpacket is a separate reward popup that sends the user to the video tab.
 */
package com.lannevel.box.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.SharePreferenceUtil;
import com.melneza.baseutils.StringUtil;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.lannevel.box.BuildConfig;
import com.lannevel.box.R;
import com.lannevel.box.home.message.MessageEvent;
import com.lannevel.box.utils.PackageDataUtils;
import com.lannevel.box.utils.ShowToastUtils;
import com.lannevel.box.utils.WxUtils;
import com.lannevel.box.x5Webview.X5WebViewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tuo.customview.VerificationCodeView;
import com.video.kd.wxapi.WXEntryActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginDialogHelper {

    /**
     * The guide dialog currently tracked. Each call to showLoginGuideDialog replaces it, and both
     * login callbacks dismiss whatever it refers to when their response arrives.
     */
    private static Dialog dialog;

    /**
     * Set when the guide dialog is shown and set to null in its dismiss listener.
     * LoginResponseCallback hands it to TravelDialogHelper for the bind check.
     */
    private static Context mContext;

    /**
     * The running SMS resend countdown, or null when none is running. stopTimer cancels it.
     */
    private static CountDownTimer cdt = null;

    /**
     * Gate read by sendValidateCode. It is false from the moment a countdown starts until onFinish
     * or stopTimer sets it back to true.
     */
    private static boolean canSendMsg = true;

    /**
     * Inflates the dialog, which cannot be cancelled with the back key, and toggles two panels
     * (guide and phone). It routes each button to WeChat auth, SMS login, or tourist login on
     * close. Returns the dialog after showing it.
     */
    public static Dialog showLoginGuideDialog(final Context context) {
        mContext = context;
        dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.login_guide_dialog);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping the timer here also resets canSendMsg, so reopening the dialog allows a
                // new code request immediately.
                mContext = null;
                stopTimer();
            }
        });
        // 点击关闭
        View close = dialog.findViewById(R.id.close);
        // 点击返回
        View back = dialog.findViewById(R.id.back);
        // 登录引导pop
        View login_guide_view = dialog.findViewById(R.id.login_guide_view);
        // 微信登录按钮
        View wechat_login = dialog.findViewById(R.id.wechat_login);
        // 手机登录按钮
        View phone_login = dialog.findViewById(R.id.phone_login);
        // 手机登录区域
        View phone_login_view = dialog.findViewById(R.id.phone_login_view);
        // 手机号码输入框
        final EditText account_edit = dialog.findViewById(R.id.account_edit);
        // 验证码获取按钮
        final TextView btn_get_validate = dialog.findViewById(R.id.btn_get_validate);
        // 验证码输入框
        final VerificationCodeView code_validate = dialog.findViewById(R.id.code_validate);
        // 短信登录
        View goto_phone_login = dialog.findViewById(R.id.goto_phone_login);

        // One-element arrays let the anonymous listeners change these flags. isExecuLogin records
        // whether the user started any login, which the close button checks.
        final boolean[] isShowFirst = {true};
        final boolean[] isExecuLogin = {false};

        //关闭(返回)按钮--因为是第一次，所以返回等价于关闭
        if (isShowFirst[0]) {
            // isShowFirst is still true at this point, so the dialog always opens on the guide
            // panel with the back button hidden.
            back.setVisibility(View.GONE);
            phone_login_view.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing without having started a login falls back to tourist login, using the
                // -1/-1 code and msg that the comment describes. It is skipped when the account is
                // already a tourist.
                if (!isExecuLogin[0]) {
                    // 非 登录状态，询问游客登录(传入特殊的code=-1,msg=-1)
                    if (!AccountUtils.isTravel) {
                        AccountUtils.instance().touristsLogin(-1, -1);
                    }
                }

            }
        });
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the guide panel and clears the typed code. The phone number
                // field keeps its text.
                isShowFirst[0] = true;
                login_guide_view.setVisibility(View.VISIBLE);
                phone_login_view.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                code_validate.clearInputContent();
            }
        });
        // 点击微信登录
        wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the auth request is sent. The same "login_weChat"
                // marker is written to all three WXEntryActivity classes.
                dialog.dismiss();
                isExecuLogin[0] = true;
                LogOut.debug("WXTest", "dialog show");
                WXEntryActivity.from = "login_weChat";
                com.video.yy.wxapi.WXEntryActivity.from = "login_weChat";
                com.video.xch.wxapi.WXEntryActivity.from = "login_weChat";
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // Appending the current time gives each auth request a distinct state value.
                req.state = "state" + System.currentTimeMillis();
                WxUtils wxUtils = new WxUtils(context);
                boolean result = wxUtils.getApi().sendReq(req);

                // sendReq returns false when the request could not be handed to WeChat, and only
                // then is the install hint shown.
                if (!result) {
                    Toast.makeText(context, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //点击手机号登录
        phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击手机号登录
                isShowFirst[0] = false;
                login_guide_view.setVisibility(View.GONE);
                phone_login_view.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
            }
        });
        // 去短信登录
        goto_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone number and code are checked in that order, and only the first missing one
                // is reported.
                if (TextUtils.isEmpty(account_edit.getEditableText().toString())) {
                    Toast.makeText(ContextUtils.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code_validate.getInputContent())) {
                    Toast.makeText(ContextUtils.getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    isExecuLogin[0] = true;
                    // 登录按钮
                    if (AccountUtils.isTravel) {
                        AccountUtils.instance().loginByTourists(account_edit.getEditableText().toString(), code_validate.getInputContent(), new LoginResponseCallback());
                    } else {
                        AccountUtils.instance().smsLogin(account_edit.getEditableText().toString(), code_validate.getInputContent(), new SMSLoginResponseCallback());
                    }
                }
            }
        });
        // 获取验证码
        btn_get_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read at click time, so edits made after opening the dialog
                // are used.
                sendValidateCode(btn_get_validate, account_edit.getText().toString());
            }
        });
        // 用户协议 ...
        TextView login_protected_desc = dialog.findViewById(R.id.login_protected_desc);
        setLoginProtectedText(context, login_protected_desc);
        dialog.show();
        return dialog;
    }

    /**
     * Appends the prefix text, a clickable agreement link, a connector and a clickable privacy
     * link, in that order. It also sets the static dialog to ignore outside touches, so it must
     * run after that field has been assigned.
     */
    private static void setLoginProtectedText(final Context context, TextView login_protected_desc) {
        SpannableString spanStrStart = new SpannableString(context.getResources().getString(R.string.login_protected_desc));

        SpannableString centerStrStart = new SpannableString(context.getResources().getString(R.string.and));

        SpannableString spanStrClick = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        spanStrClick.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogOut.debug("dev_tag", "close openPop");
                // Opens the agreement URL in X5WebViewActivity. The StartPreCall adds the source,
                // title and title-color extras to the intent before launch.
                X5WebViewActivity.startWebViewActivity(context, PackageDataUtils.get_user_agreement_url(),
                        new X5WebViewActivity.StartPreCall() {
                            @Override
                            public void callIntent(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "用户协议");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed color with no underline, instead of the default link
                // style.
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, spanStrClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userStrClick = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        userStrClick.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogOut.debug("dev_tag", "close openPop");
                // Same as the agreement link, but opens the privacy URL with the privacy title.
                X5WebViewActivity.startWebViewActivity(context, PackageDataUtils.get_user_privacy_url(),
                        new X5WebViewActivity.StartPreCall() {
                            @Override
                            public void callIntent(Intent intent) {
                                intent.putExtra("from", "p_user");
                                intent.putExtra("title", "隐私政策");
                                intent.putExtra("key_title_color_black", true);
                            }
                        });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, userStrClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        login_protected_desc.append(spanStrStart);
        login_protected_desc.append(spanStrClick);
        login_protected_desc.append(centerStrStart);
        login_protected_desc.append(userStrClick);

        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        login_protected_desc.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 登录回调
     */
    private static class LoginResponseCallback implements AccountUtils.OnLoginResponseCallback {
        /**
         * A non-empty cloud_user_name is taken as a bind after tourist login: the phone bind check
         * dialog is shown instead of the success toast.
         */
        @Override
        public void onSucceed(String message, String dialog_content, String web_url) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 游客登录，代表是绑定行为。
            if (!TextUtils.isEmpty(AccountUtils.instance().cloud_user_name)) {
                TravelDialogHelper.showCheckDialog(mContext, "phone", new TravelDialogHelper.BindSuccessListener() {
                    @Override
                    public void bindSuccess(boolean isSuccess) {
                        // Cloud data is cleared whatever isSuccess is, and the tracked dialog is
                        // dismissed again.
                        AccountUtils.instance().clearCloudData();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                Toast.makeText(ContextUtils.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int code, String message) {
            // Failures show the server message as a long toast. The dialog stays open so the user
            // can retry.
            ShowToastUtils.showToast(ContextUtils.getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    /**
     * 登录回调
     */
    private static class SMSLoginResponseCallback implements AccountUtils.OnLoginResponseCallback {
        /**
         * Plain SMS login only closes the dialog on success and shows no message.
         */
        @Override
        public void onSucceed(String message, String dialog_content, String web_url) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailed(int code, String message) {
            ShowToastUtils.showToast(ContextUtils.getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    /**
     * 停止定时
     */
    public static void stopTimer() {
        // Safe to call with no timer running. It always re-enables code sending.
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        canSendMsg = true;
    }

    /**
     * 定时器
     */
    private static void startCountTimer(final TextView btn_get_validate) {
        // Counts down 20 seconds with one tick per second. Integer division truncates, so 13,700
        // ms remaining shows as "已发送(13s)".
        cdt = new CountDownTimer(20 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                long timeLeft = millisUntilFinished / 1000;
                btn_get_validate.setText("已发送(" + timeLeft + "s)");
            }

            @Override
            public void onFinish() {
                btn_get_validate.setText("获取验证码");
                // After a normal finish the button label is restored and sending is allowed again.
                canSendMsg = true;
            }
        };
        cdt.start();
        // Set right after start so that further clicks are ignored by sendValidateCode until the
        // countdown ends.
        canSendMsg = false;
    }

    /**
     * 获取验证码
     */
    static void sendValidateCode(final TextView btn_get_validate, String phoneNum) {
        // While a countdown is running the click does nothing and shows no toast.
        if (!canSendMsg) {
            return;
        }
        if (StringUtil.isEmpty(phoneNum)) {
            Toast.makeText(ContextUtils.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone_number", phoneNum);
        // Posts phone_number to the SMS code endpoint under app_host. Only an HTTP or API error
        // reaches onError.
        RetrofitHttpManager.post(BuildConfig.app_host + "/user/login/sms_validate_code")
                .params(map)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(ContextUtils.getApplicationContext(), "未知异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug("register", "==sendSmsValidateCode==>" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // The countdown starts only when the response code is 1, but the
                            // server message is toasted in both cases. A body that does not parse,
                            // or has no "code", throws before the toast and ends in the catch with
                            // nothing shown.
                            if (object.getInt("code") == 1) {
                                startCountTimer(btn_get_validate);
                            }
                            Toast.makeText(ContextUtils.getApplicationContext(), object.optString("message", "unknow error"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                });
    }

    /**
     * 是否需要展示登录弹窗，第一次都弹出
     *
     * @return true - 弹出 ， false - 不弹
     */
    private static boolean needShowLoginDialog() {
        // Defaults to true, so the guide shows on first use before anything has been stored.
        return SharePreferenceUtil.getBoolean("file_user_account_data", "is_first_login", true);
    }

    /**
     * 如需要进行登录弹窗，则进行弹窗展示。(微信内嵌登录)
     */
    public static void ifNeedShowLoginWindow(Context context) {
        if (needShowLoginDialog()) {
            // The flag is saved as false before the dialog is shown, so the guide appears at most
            // once per stored preferences, even if it is closed without logging in.
            SharePreferenceUtil.saveBoolean("file_user_account_data", "is_first_login", false);
            LoginDialogHelper.showLoginGuideDialog(context);
        }
    }

    /**
     * 首次登录弹窗
     */
    public static void showLoginSuccessRedpacket(Context context, String content) {
        // Returns without a popup for a null context or for any content other than exactly "1".
        if (context == null || TextUtils.isEmpty(content) || !"1".equals(content)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.login_success_dialog);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        TextView login_desc = dialog.findViewById(R.id.login_desc);
        // The content ("1") is placed before the reward text in the label.
        login_desc.setText(content + "元现金红包");
        View btn_ok = dialog.findViewById(R.id.btn_ok);
        View close = dialog.findViewById(R.id.close);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the video tab first, then closes the popup. The close button only
                // dismisses.
                gotoMainTab();
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void gotoMainTab() {
        // Posts MessageEvent(2, "key_video_page") on the default EventBus. A subscriber registered
        // elsewhere handles the tab switch.
        EventBus.getDefault().post(new MessageEvent(2, "key_video_page"));
    }
}
