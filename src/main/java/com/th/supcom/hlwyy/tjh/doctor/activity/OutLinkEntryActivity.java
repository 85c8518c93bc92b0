/*
 * Handles a launch that carries a URI. It logs out the current account, then restarts the app at
 * SplashActivity in a fresh task. The link's secret query parameter is passed along as outSecret,
 * and the activity finishes itself.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;

public class OutLinkEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AccountController accountController = Controllers.get(AccountController.class);
        accountController.logout();
        // As on logout in the settings: otherwise the splash skips login and reopens the main screen.
        MainActivity.initialed = false;
        Intent intent = new Intent(this, SplashActivity.class);
        // With no URI or an empty secret, the splash screen starts without the extra.
        Uri data  = getIntent().getData();
        if(data != null){
            String glmsOutSecret = data.getQueryParameter("secret");
            if(!TextUtils.isEmpty(glmsOutSecret)){
                intent.putExtra("outSecret", glmsOutSecret);
            }
        }
        // Clearing the task drops any screens left from the previous session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
