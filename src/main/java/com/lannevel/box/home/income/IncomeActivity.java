/*
 * Shows the user's coin balance, cash balance and reading circles done out of the day's total. The
 * values are read once from AccountUtils and ReadUtils when the screen is created, and nothing in
 * this screen refreshes them while it stays open.
 */
package com.lannevel.box.home.income;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;
import com.lannevel.box.utils.floatWoindowUtils.ReadUtils;

/**
 * The user's income: coins, cash and today's reading circles.
 */
public class IncomeActivity extends Activity {

    /**
     * Starts the screen from any Context. A non-Activity context such as the Application has no
     * task of its own, so the intent needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
     */
    public static void enterIncomeActivity(Context context) {
        Intent intent = new Intent(context, IncomeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);
        findViewById(R.id.income_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.income_coins)).setText(getString(R.string.income_coins, AccountUtils.instance().getGold_coin_balance()));
        ((TextView) findViewById(R.id.income_cash)).setText(getString(R.string.income_cash, String.valueOf(AccountUtils.instance().getCash_balance())));
        ((TextView) findViewById(R.id.income_reading)).setText(getString(R.string.income_reading, ReadUtils.readCount, ReadUtils.totalCount));
    }
}
