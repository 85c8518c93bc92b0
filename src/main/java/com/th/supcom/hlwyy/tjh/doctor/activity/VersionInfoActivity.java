/*
 * Shows a version label, taken from the TempDataController's "version" entry or, when that entry
 * is missing or empty, from the installed app's version name.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xutil.app.AppUtils;

/**
 * 版本信息：显示启动页保存在临时数据中的版本号
 */
public class VersionInfoActivity extends BaseTitleActivity {

    @BindView(R.id.tv_version_name)
    TextView tvVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        // bind must come after setContentView so that tvVersionName can be found in the layout.
        ButterKnife.bind(this);
        setTitle(getResources().getString(R.string.title_version_info));

        // SplashActivity saves "version" after the resource update; without it the app version is shown.
        String version = Controllers.get(TempDataController.class).getData("version", String.class);
        // TextUtils.isEmpty covers both a missing entry (null) and an empty string.
        if (TextUtils.isEmpty(version)) {
            version = AppUtils.getAppVersionName();
        }
        tvVersionName.setText("版本号：" + version);
    }
}
