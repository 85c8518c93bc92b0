/*
 * Lists the signed-in doctor's login devices in a RecyclerView and removes one after the user
 * confirms. The flow is: loadDevices at start, a delete tap on a row, confirmDelete, deleteDevice,
 * and on success loadDevices again. The list therefore always comes from the server and is never
 * edited locally. Both requests use the token held by the AccountController. A failed response
 * shows its desc as an error toast.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.DeviceListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.helper.AccountHelper;
import com.th.supcom.hlwyy.tjh.doctor.http.response.DeviceBody;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理：列出当前医生的登录设备，可移除本机以外的设备登录
 */
public class DeviceManageActivity extends BaseTitleActivity {

    /**
     * Created in onCreate before the first load; both request callbacks refresh or reload it.
     */
    private DeviceListAdapter deviceListAdapter;

    private AccountController accountController = Controllers.get(AccountController.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        setTitle(getResources().getString(R.string.title_device_manage));

        RecyclerView recyclerDevice = findViewById(R.id.recycler_device);
        recyclerDevice.setLayoutManager(new LinearLayoutManager(this));
        // The row callback gives a position and a device; only the device is used, so deletion
        // does not depend on the row index.
        deviceListAdapter = new DeviceListAdapter(this, (position, device) -> confirmDelete(device));
        recyclerDevice.setAdapter(deviceListAdapter);

        loadDevices();
    }

    /**
     * 查询登录设备并刷新列表
     */
    private void loadDevices() {
        AccountHelper.loginDevices(this, accountController.getToken(), new HttpObserver<CommonResponse<List<DeviceBody>>>() {
            @Override
            public void onNext(CommonResponse<List<DeviceBody>> response) {
                if (response.isSuccess()) {
                    // A success with null data shows an empty list rather than passing null to the
                    // adapter.
                    deviceListAdapter.refresh(response.data == null ? new ArrayList<>() : response.data);
                } else {
                    ToastUtils.error(response.desc);
                }
            }
        });
    }

    private void confirmDelete(DeviceBody device) {
        // The device's terminal model fills the placeholder in the message. Only the positive
        // action deletes; any other button just closes the dialog.
        WidgetUtils.showConfirmDialog(this, getResources().getString(R.string.tip_delete_device, device.getTerminalModel()), (dialog, which) -> {
            if (which == DialogAction.POSITIVE) {
                deleteDevice(device);
            }
        });
    }

    /**
     * 移除设备登录，成功后重新查询列表
     */
    private void deleteDevice(DeviceBody device) {
        // The server identifies the device by terminalId, not by the model shown to the user.
        AccountHelper.deleteDevice(this, accountController.getToken(), device.getTerminalId(), new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> response) {
                if (response.isSuccess()) {
                    ToastUtils.success(R.string.tip_delete_device_success);
                    // Reloading instead of removing the row keeps the list equal to what the
                    // server now holds.
                    loadDevices();
                } else {
                    ToastUtils.error(response.desc);
                }
            }
        });
    }
}
