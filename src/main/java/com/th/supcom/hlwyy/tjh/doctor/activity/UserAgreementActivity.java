package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.syh.doctor.R;

/**
 * Shows the user agreement (boolean extra, keyed by this class's simple name, true or absent) or
 * the privacy policy (false). The pages are assets of the app, so they can be read before login
 * and before the web resources are unpacked.
 */
public class UserAgreementActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        boolean userAgreement = getIntent().getBooleanExtra(UserAgreementActivity.class.getSimpleName(), true);
        setTitle(getString(userAgreement ? R.string.signin_title_user_agreement : R.string.signin_title_privacy_policy));
        WebView webView = findViewById(R.id.web_user_agreement);
        webView.loadUrl("file:///android_asset/agreement/" + (userAgreement ? "user-agreement.html" : "privacy-policy.html"));
    }
}
