/*
 * Builds the dialog in onCreate with two listeners. The submit listener picks the bind request
 * from the launch extra, and the send-code listener asks LoginDialogHelper for a code. The
 * Activity finishes on success or on the dialog's close button; a failure leaves the dialog open
 * for another try.
 */
package com.lannevel.box.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.box.dialog.DialogHelper;
import com.lannevel.box.utils.ShowToastUtils;

/**
 * Binds a phone to the account through the bind-phone dialog. Started with key_from "bind_wechat" when a WeChat
 * account is to join a phone account (bindPhone); otherwise it binds a phone to the user (bindPhoneNew).
 */
public class BindingPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other key_from value, or none at all, takes the bindPhoneNew path.
        final boolean fromWechat = "bind_wechat".equals(getIntent().getStringExtra("key_from"));
        DialogHelper.bindingPhoneDialog(this, new DialogHelper.DialogSingleBtnClickListener() {
            @Override
            public void onBtnClick(final Dialog dialog, String phone, String code) {
                AccountUtils.OnBindRequestCallback callback = new AccountUtils.OnBindRequestCallback() {
                    @Override
                    public void onSuccess(String status) {
                        // On success the dialog is closed and the user info is requested again
                        // before the Activity finishes.
                        dialog.dismiss();
                        AccountUtils.instance().updateUserInfo();
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String result) {
                        // Only the server's message is shown; the dialog stays up, so the user can
                        // correct the phone or the code and submit again.
                        ShowToastUtils.showToast(BindingPhoneActivity.this, result, Toast.LENGTH_SHORT);
                    }
                };
                if (fromWechat) {
                    AccountUtils.instance().bindPhone(phone, code, "0", callback);
                } else {
                    AccountUtils.instance().bindPhoneNew(phone, code, callback);
                }
            }

            @Override
            public void onBtnClick() {
                finish();
            }
        }, new DialogHelper.DialogSendCodeListener() {
            @Override
            public void onBtnClick(TextView view, String phone) {
                LoginDialogHelper.sendValidateCode(view, phone);
            }
        });
    }
}
