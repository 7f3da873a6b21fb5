/*
 * Shows a static layout and loads or fills in nothing; its only behaviour is the back button.
 */
package com.lannevel.box.home.redtask;

import android.app.Activity;
import android.os.Bundle;

import com.lannevel.box.R;

/**
 * The withdraw record screen, opened from the personal tab; this build has no record list to show in it.
 */
public class CashOutRecordActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_out_record);
        // Back finishes this Activity, returning to whichever screen opened it.
        findViewById(R.id.record_back).setOnClickListener(v -> finish());
    }
}
