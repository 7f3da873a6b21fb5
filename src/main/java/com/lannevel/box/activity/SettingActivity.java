/*
 * Shows the logout button only to a user who is logged in when the screen is created. Logging out
 * calls logout(true) and closes the screen, as the back button also does.
 */
package com.lannevel.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lannevel.box.R;
import com.lannevel.box.account.AccountUtils;

/**
 * The settings screen: a logged-in user logs out here.
 */
public class SettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());
        View logout = findViewById(R.id.setting_logout);
        // The button's visibility is not updated if the login state changes while the screen is
        // open.
        logout.setVisibility(AccountUtils.instance().isUserLogin() ? View.VISIBLE : View.GONE);
        logout.setOnClickListener(v -> {
            AccountUtils.instance().logout(true);
            finish();
        });
    }
}
