/*
 * Reads everything from the launch intent in onCreate and fills the screen. On submit it posts the
 * channel, account id, amount, WeChat open id and entered name in one request. The screen finishes
 * only when the reply's code is 1.
 */
package com.lannevel.box.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannevel.box.R;
import com.lannevel.box.utils.ShowToastUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

/**
 * The withdraw screen: the amount (the user's cash unless one is given), the channel, the account holder's name
 * where the denomination asks for it, and the withdraw request.
 */
public class WithDrawActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // A missing or empty type falls back to the WeChat channel, "wx".
        final String type = TextUtils.isEmpty(getIntent().getStringExtra("type"))
                ? WithDrawProxyActivity.type_withdraw_to_weixin : getIntent().getStringExtra("type");
        // Without a "cash" extra the whole cash balance is the amount. It is read once here, so a
        // later balance change does not alter what is sent.
        final double cash = getIntent().getDoubleExtra("cash", AccountUtils.instance().getCash_balance());
        ((TextView) findViewById(R.id.withdraw_amount)).setText(cash + "元");
        ((TextView) findViewById(R.id.withdraw_tips)).setText(getIntent().getStringExtra("withdraw_tips"));
        final EditText name = findViewById(R.id.withdraw_name);
        // When show_et_name is false the box is hidden, but its text is still sent as real_name,
        // normally empty.
        name.setVisibility(getIntent().getBooleanExtra("show_et_name", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.withdraw_submit).setOnClickListener(v -> RetrofitHttpManager.post("https://api.example/user/behaviors/extract_cash_new")
                .params("type", type)
                .params("yid", AccountUtils.instance().getYID())
                .params("amount", cash + "")
                .params("wechat_open_id", AccountUtils.instance().getUserWxOpenId())
                .params("real_name", name.getText().toString())
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ShowToastUtils.showToast(WithDrawActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String result) {
                        JSONObject json;
                        try {
                            // A reply that is not JSON returns here and shows nothing.
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            return;
                        }
                        // The server's message is shown whatever the code is; only code 1
                        // refreshes the user info and closes the screen.
                        ShowToastUtils.showToast(WithDrawActivity.this, json.optString("message"), Toast.LENGTH_SHORT);
                        if (json.optInt("code") == 1) {
                            AccountUtils.instance().updateUserInfo();
                            finish();
                        }
                    }
                }));
    }
}
