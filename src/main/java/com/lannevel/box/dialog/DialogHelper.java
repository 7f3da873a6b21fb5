/*
 * Static factory methods build each of this app's dialogs from a layout, fill in the text, wire
 * the buttons and return or show the result. Every call makes its own Dialog, so no state is
 * shared between calls. Some methods call show() before returning and others leave that to the
 * caller. Two dialogs run a once-per-second CountDownTimer that the dismiss listener cancels. Two
 * send an exchange POST, toast the server's answer and refresh account data on success. Button
 * clicks go back to the caller through the nested listener interfaces.
 */
package com.lannevel.box.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.adx.sdk.source.adx.ui.CountDownTimer;

import com.melneza.baseutils.ContextUtils;
import com.melneza.baseutils.ImageLoaderUtil;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.StringUtil;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.PostRequest;
import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.account.WithDrawProxyActivity;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.lannevel.box.utils.PackageDataUtils;
import com.lannevel.box.utils.RippleSupport;
import com.lannevel.box.utils.appsize.MarketJumpUtils;
import com.lannevel.box.x5Webview.X5WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static methods and nested callback interfaces, with no fields, so each method is
 * independent of the others.
 */
public class DialogHelper {

    /**
     * Passes a null content, so the layout's own text stays in place. The returned dialog is not
     * shown yet.
     */
    public static Dialog showPermissionTipsDialog(Context context) {
        return showPermissionTipsDialog(context, null);
    }

    /**
     * Takes a raw JSON response and reads "desc" and "ad_gold" from its "data" object. It shows
     * the reward dialog over the activity that ActivityManagerUtils reports as current.
     */
    public static void showADRewardDialog(String result) {
        try {
            // Any exception here is caught and dropped, so no dialog appears. That covers bad
            // JSON, a missing "data" object that leaves data null, and a failure while showing. A
            // missing "ad_gold" reads as 0.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");

            String desc = data.optString("desc");
            int adGold = data.optInt("ad_gold");

            showAdRewardToastDialog(ActivityManagerUtils.getInstance().getCurrentActivity(), desc, adGold);

        } catch (Exception e) {
        }
    }

    /**
     * Builds the reward toast dialog and shows it at once. The timer below dismisses it by itself.
     */
    public static Dialog showAdRewardToastDialog(Context context, String desc, int adGold) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.toast_ad_video_reward);
        // Turning off both outside touch and back-key cancelling leaves the countdown as the only
        // way this dialog closes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_dialog_desc = dialog.findViewById(R.id.tv_desc);
        tv_dialog_desc.setText(desc);

        TextView tv_sign_dialog_content = dialog.findViewById(R.id.tv_reward_gold);

        // adGold is turned into a string before formatting, so the resource's placeholder takes a
        // string. For example, 50 is passed as "50".
        tv_sign_dialog_content.setText(String.format(context.getResources().getString(R.string.sign_ad_dialog_reward), adGold + ""));

        // This tracking event fires each time the dialog is built, just before it is shown.
        MultiProcessBoxTracker.onEvent("click_daily_reward_dialog_video", new HashMap<String, Object>());

        dialog.show();
        // The count is checked before it is decremented, so the ticks read 3, 2, 1, 0 and the
        // dismiss happens on the fourth tick. Each timer keeps its own count, so another dialog's
        // countdown cannot skip its zero.
        // ticks once per second and dismisses the dialog when the countdown reaches zero
        final CountDownTimer cdt = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            private int show_time = 3;

            @Override
            public void onTick(long l) {
                if (show_time == 0) {
                    dialog.dismiss();
                }
                show_time--;
            }

            @Override
            public void onFinish() {
            }
        };
        cdt.start();
        // Cancelling here stops further ticks after the dialog closes. Without it the timer would
        // keep running and keep decrementing its counter.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (cdt != null) {
                    cdt.cancel();
                }
            }
        });

        return dialog;
    }

    /**
     * Builds the dialog but does not show it, so the caller must call show(). Because it is not
     * cancellable, the user can leave only through the two buttons.
     */
    public static Dialog showPermissionTipsDialog(final Context context, final String content) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_permission_never_ask);
        dialog.setCancelable(false);
        TextView tv_content = dialog.findViewById(R.id.tv_permisstion_content);
        TextView btn = dialog.findViewById(R.id.btn_close);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        // For a null or empty content, the layout's default text stays unchanged.
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        // The OK button opens the app's permission page through MarketJumpUtils and then closes
        // the dialog.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketJumpUtils.jumpAppPermissionPage(context);
                dialog.dismiss();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        return dialog;
    }

    /**
     * Builds the notice dialog but does not show it. The OK button only dismisses it.
     */
    public static Dialog showInfoProtectedDialog(final Context context, final OnSingleBtnClickListener onSingleBtnClickListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_open_info_protected_layout);
        TextView btnOk = dialog.findViewById(R.id.dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView dialog_description3 = dialog.findViewById(R.id.dialog_description3);
        // The description line is built from four pieces in order: the lead-in text, the privacy
        // link, the joining word and the agreement link.
        SpannableString spanStrStart = new SpannableString(context.getResources().getString(R.string.info_protected_desc3));
        SpannableString centerStrStart = new SpannableString(context.getResources().getString(R.string.and));
        SpannableString spanStrClick = new SpannableString(context.getResources().getString(R.string.info_protected_user_1));
        // The span covers the whole link string, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps
        // text appended next to it from joining the link.
        spanStrClick.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                LogOut.debug("dialog_debug", "close openPop");
                // The StartPreCall callback gets the intent before the web activity starts and
                // adds the "from", title and black-title extras to it.
                X5WebViewActivity.startWebViewActivity(context, PackageDataUtils.get_user_privacy_url(), new X5WebViewActivity.StartPreCall() {
                    @Override
                    public void callIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "隐私政策");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            // Overriding updateDrawState gives the link the fixed colour #FFF86262 and drops the
            // default underline.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, spanStrClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString userStrClick = new SpannableString(context.getResources().getString(R.string.info_protected_agreement_1));
        userStrClick.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                LogOut.debug("dialog_debug", "close openPop");
                X5WebViewActivity.startWebViewActivity(context, PackageDataUtils.get_user_agreement_url(), new X5WebViewActivity.StartPreCall() {
                    @Override
                    public void callIntent(Intent intent) {
                        intent.putExtra("from", "p_user");
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("key_title_color_black", true);
                    }
                });
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FFF86262"));
                ds.setUnderlineText(false);
            }
        }, 0, userStrClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each span is set on its string before append, and the appended Spanned text carries its
        // ClickableSpan into the TextView.
        dialog_description3.append(spanStrStart);
        dialog_description3.append(spanStrClick);
        dialog_description3.append(centerStrStart);
        dialog_description3.append(userStrClick);
        // Without LinkMovementMethod, the TextView would not route touches to the ClickableSpans,
        // and the two links would not respond.
        dialog_description3.setMovementMethod(LinkMovementMethod.getInstance());
        // Only outside touches are blocked here. The dialog stays cancellable, so the back key can
        // still close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a two-button dialog at once and returns it. An empty content or desc hides that view,
     * and an iconRes of -1 or 0 hides the icon. Either button closes the dialog and then calls the
     * matching listener method, if a listener was given.
     */
    public static Dialog showLeftAndRightBtnDialog(Context context, String content, String desc, String leftBtnText, String rightBtnText, int iconRes, DialogInterface.OnDismissListener dismissListener, final DialogBtnClickListener dialogBtnClickListener) {

        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_show_left_and_right_btn);
        TextView contentView = dialog.findViewById(R.id.content_text);
        TextView btn_left = dialog.findViewById(R.id.btn_left);
        RippleSupport.setRipple(btn_left, R.drawable.ripple_bg);
        TextView btn_right = dialog.findViewById(R.id.btn_right);
        RippleSupport.setRipple(btn_right, R.drawable.ripple_bg);
        // TextUtils.isEmpty treats null and "" alike, so either value sets the view to GONE and it
        // takes no space in the layout.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        btn_left.setText(leftBtnText);
        btn_right.setText(rightBtnText);

        TextView descText = dialog.findViewById(R.id.desc);
        if (TextUtils.isEmpty(desc)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desc);
        }

        ImageView icon = dialog.findViewById(R.id.icon);
        // Both -1 and 0 count as "no icon". 0 is never a valid resource id, and -1 lets callers
        // pass a sentinel.
        if (iconRes == -1 || iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        }

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // With a null dialogBtnClickListener, the buttons still dismiss the dialog and do nothing
        // more.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickLeftBtn();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (dialogBtnClickListener != null) {
                    dialogBtnClickListener.clickRightBtn();
                }
            }
        });
        dialog.show();
        return dialog;
    }


    /**
     * The two methods match the left and right buttons of showLeftAndRightBtnDialog. Each is
     * called after the dialog has been dismissed.
     */
    public interface DialogBtnClickListener {
        void clickLeftBtn();

        void clickRightBtn();
    }

    /**
     * Shows a channel picker and returns it. Picking a channel closes the dialog and starts
     * WithDrawProxyActivity with that channel's type constant. All the other arguments are
     * forwarded unchanged.
     */
    public static Dialog selectWithDrawType(final Context context, final String from, final double cash, final String withdraw_type, final String withdraw_tips, final String exclude_channel, final String withdraw_tips2, final String tips_url, final boolean show_et_name,
                                            final ArrayList<String> can_edit,
                                            final ArrayList<String> need_verify) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_select_withdraw_type);
        dialog.setCanceledOnTouchOutside(true);
        View weixin = dialog.findViewById(R.id.withdraw_for_wx);
        View alipay = dialog.findViewById(R.id.withdraw_for_alipay);
        // This is a substring test. For example, exclude_channel "wx,alipay" hides only the
        // withdraw_for_wx view, because the alipay view is never hidden here.
        if (!TextUtils.isEmpty(exclude_channel) && exclude_channel.contains("wx")) {
            weixin.setVisibility(View.GONE);
        }
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WithDrawProxyActivity.startWithDrawActivity(context, WithDrawProxyActivity.type_withdraw_to_weixin, cash, from, withdraw_type, withdraw_tips, withdraw_tips2, tips_url, show_et_name, can_edit, need_verify);
            }
        });
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WithDrawProxyActivity.startWithDrawActivity(context, WithDrawProxyActivity.type_withdraw_to_alipay, cash, from, withdraw_type, withdraw_tips, withdraw_tips2, tips_url, show_et_name, can_edit, need_verify);
            }
        });
        // The close view just dismisses. The dialog also closes on an outside touch, because
        // setCanceledOnTouchOutside is true.
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the phone-binding form. The code button passes the clicked TextView and the phone text
     * to sendCodeListener. The bind button passes the dialog, phone and code to the three-argument
     * onBtnClick and leaves closing the dialog to that listener. The close control dismisses the
     * dialog and calls the no-argument onBtnClick.
     */
    public static void bindingPhoneDialog(Context context, DialogSingleBtnClickListener dialogSingleBtnClickListener, final DialogSendCodeListener sendCodeListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_binding_phone);
        final EditText et_phone = dialog.findViewById(R.id.account_edit);
        final EditText et_code = dialog.findViewById(R.id.code_validate);
        TextView btn_get_validate = dialog.findViewById(R.id.btn_get_validate);
        btn_get_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The phone must be non-empty before a code is requested. Otherwise a short toast
                // asks for the phone number, and no listener is called.
                if (et_phone.getEditableText() != null && !StringUtil.isEmpty(et_phone.getEditableText().toString())) {
                    sendCodeListener.onBtnClick((TextView) view, et_phone.getText().toString());
                } else {
                    Toast.makeText(ContextUtils.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btn_binding = dialog.findViewById(R.id.btn_binding);
        btn_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_phone.getEditableText() != null && !StringUtil.isEmpty(et_phone.getEditableText().toString())) {
                    if (et_code.getEditableText() != null && !StringUtil.isEmpty(et_code.getEditableText().toString())) {
                        // The listener runs only when both fields are non-empty. The phone is
                        // checked first, so with both fields empty the toast asks for the phone.
                        dialogSingleBtnClickListener.onBtnClick(dialog, et_phone.getText().toString(), et_code.getText().toString());

                    } else {
                        Toast.makeText(ContextUtils.getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ContextUtils.getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                }

            }
        });

        LinearLayout close_sign_dialog_btn = dialog.findViewById(R.id.close_sign_dialog_btn);
        close_sign_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The no-argument overload tells the caller the user closed the form without
                // binding.
                dialogSingleBtnClickListener.onBtnClick();
            }
        });
        dialog.show();
    }

    /**
     * Gets the button that was pressed and the phone number entered, so the caller can both send
     * the code and update that button.
     */
    public interface DialogSendCodeListener {

        void onBtnClick(TextView view, String phone);

    }

    public interface OnSingleBtnClickListener {

        public void onSingleBtnClick();
    }

    /**
     * The two overloads split the outcomes. The three-argument one means a bind attempt with both
     * fields filled, and the no-argument one means the form was closed.
     */
    public interface DialogSingleBtnClickListener {

        void onBtnClick(Dialog dialog, String phone, String code);

        void onBtnClick();
    }

    /**
     * Builds a tip dialog with a title, icon, text and one button that dismisses it. The dialog is
     * returned unshown, and the share button is hidden.
     */
    public static Dialog showWithdrawTipsDialog(Context context, String content, String btnText, String title, int resIcon, boolean showShare, DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw_tip);
        TextView contentView = dialog.findViewById(R.id.content_text);
        TextView btn = dialog.findViewById(R.id.btn_left);

        contentView.setText(content);
        btn.setText(btnText);

        TextView titleText = dialog.findViewById(R.id.title);
        titleText.setText(title);

        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageResource(resIcon);

        TextView btn_share = dialog.findViewById(R.id.btn_share);
        btn_share.setVisibility(View.GONE);

        contentView.setText(content);
        btn.setText(btnText);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The caller shows this dialog. A dismissListener, if given, is set before the dialog is
        // returned.
        return dialog;
    }

    /**
     * Works like showWithdrawTipsDialog, but uses a different layout that adds an image loaded
     * from content_img_url.
     */
    public static Dialog showWithdrawTipsDialogForWX(Context context, String content, String btnText, String title, int resIcon, String content_img_url, boolean showShare,
                                                     DialogInterface.OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_withdraw_tip_for_wx);
        TextView contentView = dialog.findViewById(R.id.content_text);
        TextView btn = dialog.findViewById(R.id.btn_left);

        contentView.setText(content);
        btn.setText(btnText);

        TextView titleText = dialog.findViewById(R.id.title);
        titleText.setText(title);

        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageResource(resIcon);

        ImageView content_img = dialog.findViewById(R.id.content_img);
        // R.drawable.default_bg is passed to ImageLoaderUtil as the placeholder for content_img
        // until the URL's image loads.
        ImageLoaderUtil.loadCacheImg(content_img, content_img_url, R.drawable.default_bg);
        TextView btn_share = dialog.findViewById(R.id.btn_share);
        btn_share.setVisibility(View.GONE);

        contentView.setText(content);
        btn.setText(btnText);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Builds a two-button dialog in the NetworkDialog style and returns it unshown. The caller's
     * click listeners are used as they are, so a button dismisses the dialog only if its listener
     * does.
     */
    public static Dialog getNetworkDialogType(Context context, String content_msg, String btn_left_text, String btn_right_text, DialogInterface.OnDismissListener onDismissListener,
                                              View.OnClickListener leftBtnClickListener,
                                              View.OnClickListener rightBtnClickListener) {
        Dialog dialog = new Dialog(context, R.style.NetworkDialog);
        dialog.setContentView(R.layout.appbox_dialog_type_7);

        dialog.setCanceledOnTouchOutside(false);

        TextView content = dialog.findViewById(R.id.dialog_content);
        content.setText(content_msg);

        TextView btn_left = dialog.findViewById(R.id.btn_left);
        TextView btn_right = dialog.findViewById(R.id.btn_right);

        btn_left.setText(btn_left_text);
        btn_right.setText(btn_right_text);

        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }

        // A null listener leaves that button with no click handler, so tapping it does nothing.
        if (leftBtnClickListener != null) {
            btn_left.setOnClickListener(leftBtnClickListener);
        }

        if (rightBtnClickListener != null) {
            btn_right.setOnClickListener(rightBtnClickListener);
        }

        return dialog;
    }


    /**
     * Shows the sign-in result dialog at once. It cannot be cancelled until the timer reveals the
     * close icon. Dismissing it by either path refreshes user info and cancels the timer.
     */
    public static void showSignDialog(final Context context, String desc, String content, final int time, final String text,
                                      final com.lannevel.adx.sdk.source.adx.ui.DialogHelper.DialogWatchVideoClickListener dialogWatchVideoClickListener) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_sign_success_note);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView tv_dialog_desc = dialog.findViewById(R.id.tv_dialog_desc);
        tv_dialog_desc.setText(desc);

        final TextView tv_time = dialog.findViewById(R.id.tv_time);
        final ImageView img_close = dialog.findViewById(R.id.img_close);

        TextView tv_sign_dialog_content = dialog.findViewById(R.id.tv_sign_dialog_content);

        tv_sign_dialog_content.setText(content);


        TextView watch_video = dialog.findViewById(R.id.watch_video);
        // An empty or null text keeps the layout's own label on the watch-video button.
        if (StringUtil.isNotEmpty(text)) {
            watch_video.setText(text);
        }
        tv_time.setText(String.format("%d秒", time));
        // counts down once per second on its own count; the close button appears when it reaches zero
        final CountDownTimer cdt = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            // Each timer keeps its own copy of time, so separate dialogs count down separately.
            private int show_time = time;

            // The label is written before the count drops. With time 3 it reads 3, 2, 1, 0, and
            // the tick that writes 0 hides the label and shows the close icon. A starting time
            // below zero never reaches 0, so the close icon would stay hidden.
            public void onTick(long millisUntilFinished) {
                tv_time.setText(String.format("%d秒", show_time));
                if (show_time == 0) {
                    tv_time.setVisibility(View.GONE);
                    img_close.setVisibility(View.VISIBLE);

                }
                show_time--;

            }

            public void onFinish() {

            }
        };

        // The close icon is the only close control visible until the countdown ends. It logs its
        // own tracking event before dismissing.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiProcessBoxTracker.onEvent("click_daily_close", new HashMap<String, Object>());
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        cdt.start();
        MultiProcessBoxTracker.onEvent("show_daily_reward_video", new HashMap<String, Object>());
        watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiProcessBoxTracker.onEvent("click_daily_reward_video", new HashMap<String, Object>());
                // The caller's video handler runs before the dismiss, so the user-info refresh in
                // the dismiss listener comes after the handler has been called.
                dialogWatchVideoClickListener.onBtnClick();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Every dismissal reloads the account data, whether the user closed the dialog or
                // chose to watch the video.
                AccountUtils.instance().updateUserInfo();
                if (cdt != null) {
                    cdt.cancel();
                }

            }
        });
        dialog.show();
    }

    /**
     * Shows a confirmation to exchange coins and returns the dialog. Confirming sends the
     * rounded-down amount, toasts the result, and on success refreshes the account.
     */
    public static Dialog toExtractCoin(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        TextView left = dialog.findViewById(R.id.left);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);


        // The balance is read once, when the dialog is built. The amount sent later is the value
        // computed here, even if the balance changes while the dialog is open.
        long flash_coin_balance = AccountUtils.instance().getGold_coin_balance();

        // only whole thousands of coins can be exchanged
        final long enable_extract_coin = flash_coin_balance / 1000 * 1000;
        double flashCoinRate = AccountUtils.instance().gold_coin_rate;
        // The money value is coins divided by gold_coin_rate. For example, 2500 coins round down
        // to 2000, and a rate of 10000 gives 0.2. A balance of 999 gives 0.
        final double extract_money = enable_extract_coin / (flashCoinRate);
        // All three values go into the format as strings. The double comes out in Java's default
        // form, such as "0.2" or "1.0".
        String result = String.format(content.getResources().getString(R.string.go_cash_text), flash_coin_balance + "", enable_extract_coin + "", extract_money + "");

        content.setText(result);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is closed before the request is sent, so the result is reported only
                // by toast. The request carries the account yid and the rounded amount.
                PostRequest request = RetrofitHttpManager.post("https://api.example/user/behaviors/flash_coin_exchange").params("yid", AccountUtils.instance().getYID()).params("amount", enable_extract_coin + "");

                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug("flashCoinExchange----------", result);
                        try {
                            JSONObject json = new JSONObject(result);
                            String message = json.optString("message");
                            // optInt gives 0 when "code" is missing, so only an explicit code of 1
                            // counts as success. Any other value shows the fail string with the
                            // server's message.
                            int code = json.optInt("code");
                            if (code == 1) {
                                AccountUtils.instance().updateUserInfo();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                // The server's "message" fills the fail string's placeholder. If
                                // "message" is missing, optString gives an empty string.
                                Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), message), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
    /**
     * Uses the same layout as toExtractCoin, but with the caller's message. Confirming sends a
     * cash exchange that carries only the yid, with no amount.
     */
    public static Dialog toExtractGold(final Context context,final String msg) {
        final Dialog  dialog = new Dialog(context, R.style.BaseDialog);
        dialog.setContentView(R.layout.balance_go_cash_dialog);
        TextView left = dialog.findViewById(R.id.left);
        TextView right = dialog.findViewById(R.id.right);
        TextView content = dialog.findViewById(R.id.content);
        content.setText(msg);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The request is sent after the dialog closes. onError is empty, so a network or
                // API failure shows nothing.
                PostRequest request = RetrofitHttpManager.post("https://api.example/user/behaviors/cash_exchange").params("yid", AccountUtils.instance().getYID());

                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogOut.debug("flashCoinExchange----------", result);
                        try {
                            JSONObject json = new JSONObject(result);
                            String message = json.optString("message");
                            int code = json.optInt("code");
                            // Results are read as in toExtractCoin. Code 1 refreshes the account
                            // and toasts success, and anything else toasts the fail string with
                            // the server message.
                            if (code == 1) {
                                AccountUtils.instance().updateUserInfo();
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.flash_coin_exchange_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context.getApplicationContext(), String.format(context.getString(R.string.flash_coin_exchange_fail), message), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }


}
