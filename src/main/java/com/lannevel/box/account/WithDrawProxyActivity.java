/*
 * Packs the withdraw settings into extras and starts itself. In onCreate it forwards the same
 * intent to WithDrawActivity and finishes at once, so only the withdraw screen stays in the back
 * stack.
 */
package com.lannevel.box.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Opens the withdraw screen with the channel and the denomination's settings, then steps out of the way.
 */
public class WithDrawProxyActivity extends Activity {
    /**
     * The channel values for the type extra; "wx" is also what WithDrawActivity uses when no type
     * is given.
     */
    public static final String type_withdraw_to_weixin = "wx";
    public static final String type_withdraw_to_alipay = "alipay";

    public static void startWithDrawActivity(Context context, String type, double cash, String from, String withdraw_type,
                                             String withdraw_tips, String withdraw_tips2, String tips_url, boolean show_et_name,
                                             ArrayList<String> can_edit, ArrayList<String> need_verify) {
        Intent intent = new Intent(context, WithDrawProxyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("cash", cash);
        intent.putExtra("from", from);
        intent.putExtra("withdraw_type", withdraw_type);
        intent.putExtra("withdraw_tips", withdraw_tips);
        intent.putExtra("withdraw_tips2", withdraw_tips2);
        intent.putExtra("tips_url", tips_url);
        intent.putExtra("show_et_name", show_et_name);
        intent.putStringArrayListExtra("can_edit", can_edit);
        intent.putStringArrayListExtra("need_verify", need_verify);
        // Starting an Activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the start throws. From an Activity, the new screen joins that
        // Activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying the intent keeps every extra and flag; setClass changes only the target.
        startActivity(new Intent(getIntent()).setClass(this, WithDrawActivity.class));
        finish();
    }
}
