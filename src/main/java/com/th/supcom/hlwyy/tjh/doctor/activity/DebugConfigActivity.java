/*
 * Debug screen for choosing, adding, editing and deleting the page URL and gateway server entries
 * kept by DebugConfigHelper. Two spinners show the two lists. Picking an item stamps it with the
 * current time, saves it through the helper and reloads both spinners. initData selects index 0 of
 * each list and stores it as the current entry, so the edit and delete buttons act on the first
 * entry of each list. A type argument of 1 means page URL; any other value means gateway server.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigHelper;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigMetaInfo;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;

import java.util.Date;
import java.util.List;

/**
 * 用于进行动态调试配置
 */
public class DebugConfigActivity extends BaseActivity {

    @BindView(R.id.gateway_spinner)
    public MaterialSpinner gatewayServerSpinner;
    @BindView(R.id.page_url_spinner)
    public MaterialSpinner pageUrlSpinner;

    /**
     * Current entries for the edit and delete buttons; initData resets each one to the first item
     * of its list.
     */
    private DebugConfigMetaInfo pageUrlMetaInfo;
    private DebugConfigMetaInfo gatewayMetaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_config);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        pageUrlSpinner.setOnItemSelectedListener((view, position, id, item) -> {
            // The chosen item is saved with a new last active time, and initData then reloads both
            // spinners, so both current entries become the first items again.
            pageUrlMetaInfo = (DebugConfigMetaInfo) item;
            // 更新最后使用时间
            pageUrlMetaInfo.setLastActiveTime(new Date());
            DebugConfigHelper.getInstance().updatePageUrl(pageUrlMetaInfo);
            initData();
        });
        gatewayServerSpinner.setOnItemSelectedListener((view, position, id, item) -> {
            gatewayMetaInfo = (DebugConfigMetaInfo) item;
            // 更新最后使用时间
            gatewayMetaInfo.setLastActiveTime(new Date());
            DebugConfigHelper.getInstance().updateGatewayServer(gatewayMetaInfo);
            initData();
        });
        initData();
    }

    private void initData() {
        List<DebugConfigMetaInfo> pageUrlList = DebugConfigHelper.getInstance().getPageUrlList();
        pageUrlSpinner.setItems(pageUrlList);
        // get(0) throws on an empty list, so the helper must return at least one entry for each
        // list.
        pageUrlSpinner.setSelectedItem(pageUrlList.get(0));
        pageUrlMetaInfo = pageUrlList.get(0);

        List<DebugConfigMetaInfo> gatewayServerList = DebugConfigHelper.getInstance().getGatewayServerList();
        gatewayServerSpinner.setItems(gatewayServerList);
        gatewayServerSpinner.setSelectedItem(gatewayServerList.get(0));
        gatewayMetaInfo = gatewayServerList.get(0);
    }

    @OnClick({R.id.btn_edit_page_url, R.id.btn_append_page_url, R.id.btn_delete_page_url,
            R.id.btn_edit_gateway_server, R.id.btn_append_gateway_server, R.id.btn_delete_gateway_server})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_page_url:
                // Edit passes the current entry so the dialog starts filled in; append passes null
                // for an empty dialog.
                showInputDialog(1, pageUrlMetaInfo);
                break;
            case R.id.btn_append_page_url:
                showInputDialog(1, null);
                break;
            case R.id.btn_delete_page_url:
                showDeleteConfirm(1, pageUrlMetaInfo);
                break;
            case R.id.btn_edit_gateway_server:
                showInputDialog(2, gatewayMetaInfo);
                break;
            case R.id.btn_append_gateway_server:
                showInputDialog(2, null);
                break;
            case R.id.btn_delete_gateway_server:
                showDeleteConfirm(2, gatewayMetaInfo);
                break;
        }
    }

    private void showDeleteConfirm(int type, DebugConfigMetaInfo meta) {
        // meta is the current entry set by initData and must not be null here. Entries whose
        // editable flag is false are refused.
        if (!meta.editable) {
            ToastUtils.toast("系统配置不支持删除");
            return;
        }

        // The prompt shows meta through its toString.
        WidgetUtils.showConfirmDialog(this, "确认要删除：" + meta, (dialog, which) -> {
            // Only the positive button deletes; cancel leaves both lists unchanged.
            if (which == DialogAction.POSITIVE) {
                if (type == 1) {
                    DebugConfigHelper.getInstance().deletePageUrl(meta);
                    initData();
                } else {
                    DebugConfigHelper.getInstance().deleteGatewayServer(meta);
                    initData();
                }
            }
        });
    }

    private void showInputDialog(int type, DebugConfigMetaInfo meta) {
        // A null meta means a new entry, so only an existing entry that is not editable is
        // refused.
        if (meta != null && !meta.editable) {
            ToastUtils.toast("系统配置不支持编辑");
            return;
        }

        View customView = LayoutInflater.from(this).inflate(R.layout.debug_config_input_dialog, null);
        TextView input = customView.findViewById(R.id.input_value);
        TextView inputDesc = customView.findViewById(R.id.input_desc);
        new MaterialDialog.Builder(this)
                .customView(customView, true)
                .title(type == 1 ? "请输入前端信息" : "请输入网关信息")
                .positiveText("确定")
                .negativeText("取消")
                .onAny((dialog, which) -> {
                    // Only Confirm saves, and only when both the value and the description are
                    // non-empty; a new DebugConfigMetaInfo is built from them.
                    if (which == DialogAction.POSITIVE && !TextUtils.isEmpty(input.getText()) && !TextUtils.isEmpty(inputDesc.getText())) {
                        // Edit does not change meta itself: the helper gets a new object built
                        // from the input, so how it matches the old entry is decided inside
                        // DebugConfigHelper.
                        if (type == 1) {
                            DebugConfigHelper.getInstance().updatePageUrl(
                                    new DebugConfigMetaInfo(input.getText().toString(), inputDesc.getText().toString())
                            );
                            initData();
                        } else {
                            DebugConfigHelper.getInstance().updateGatewayServer(
                                    new DebugConfigMetaInfo(input.getText().toString(), inputDesc.getText().toString())
                            );
                            initData();
                        }
                    }
                })
                .show()
                .setOnShowListener(dialogInterface -> {
                    // When editing, the fields start with the current value and description; when
                    // appending they stay empty.
                    if (meta != null) {
                        input.setText(meta.value);
                        inputDesc.setText(meta.desc);
                    }
                });
    }


    @OnClick({R.id.tv_example})
    public void toWebExample() {
        // The example page path is added to the current page URL, so a page URL ending in /app
        // opens /app/example.html.
        String webDir = GlobalConfig.getInstance().getPageUrl();
        DefaultWebActivity.open(this, DefaultWebActivity.class, webDir + "/example.html");
    }
}
