package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.DeptDropDownAdapter;
import com.th.supcom.hlwyy.tjh.doctor.adapter.RecentUseDeptAdapter;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody.DeptListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Department choice after a login with several departments and no usable last one. The
 * departments come in the "dept-list" extra; recently used ones still in that list are offered
 * first. A choice is sent to the server, remembered as recently used, and then the main screen
 * opens with the redirect info.
 */
public class DeptSelectActivity extends BaseTitleActivity {

    private AccountController accountController = Controllers.get(AccountController.class);
    private ArrayList<DeptListBean> deptList;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_select);
        setTitle(getString(R.string.signin_title_dept_select));

        deptList = (ArrayList<DeptListBean>) getIntent().getSerializableExtra("dept-list");
        if (deptList == null) {
            deptList = new ArrayList<>();
        }

        // Stored recent departments keep their use time; those no longer in the list are left out.
        List<DeptListBean> recentList = new ArrayList<>();
        List<DeptListBean> stored = accountController.getLoginResponseBody() == null ? null : accountController.getRecentUseDeptList();
        if (stored != null) {
            for (DeptListBean dept : stored) {
                if (deptList.contains(dept)) {
                    recentList.add(dept);
                }
            }
        }
        if (recentList.isEmpty()) {
            findViewById(R.id.layout_dept_select_recent).setVisibility(View.GONE);
        }

        ListView recentListView = findViewById(R.id.list_dept_select_recent);
        RecentUseDeptAdapter recentAdapter = new RecentUseDeptAdapter(this, recentList);
        recentListView.setAdapter(recentAdapter);
        recentListView.setOnItemClickListener((parent, view, position, id) ->
                choose(deptList.get(deptList.indexOf(recentAdapter.getItem(position)))));

        ListView allListView = findViewById(R.id.list_dept_select_all);
        DeptDropDownAdapter allAdapter = new DeptDropDownAdapter(this, deptList);
        allListView.setAdapter(allAdapter);
        allListView.setOnItemClickListener((parent, view, position, id) -> choose(allAdapter.getItem(position)));
    }

    private void choose(DeptListBean dept) {
        accountController.updateCurrentDeptToServer(dept, (code, desc, data) -> {
            if ("0".equals(code)) {
                accountController.updateRecentUseDept(dept);
                toMainActivity();
            }
        });
    }

    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fillRedirectInfo(intent);
        startActivity(intent);
        finish();
    }
}
