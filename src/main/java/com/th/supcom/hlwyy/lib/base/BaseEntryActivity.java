/*
 * Entry activity that checks the subclass's permission list in onCreate and again in onRestart.
 * When every permission is granted, it posts message 0 so that applyPermissionsSuccess runs later
 * on this thread's looper. Otherwise it requests the permissions. If any request is denied, a
 * dialog offers two choices: open the settings page, after which onRestart checks again, or carry
 * on without them. applyPermissions is called twice per check, so it should return the same array
 * each time.
 */
package com.th.supcom.hlwyy.lib.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.th.supcom.hlwyy.lib.utils.PermissionPageUtil;

public abstract  class BaseEntryActivity extends AppCompatActivity {
    private static final String TAG = "BaseEntryActivity";

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 10001;
    private AlertDialog alertDialog;
    //权限已全部获取时发送 0
    private final Handler handler = new Handler(msg -> {
        if (msg.what == 0) {
            applyPermissionsSuccess();
        }
        return true;
    });

    protected abstract String[] applyPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 申请危险权限
        boolean granted = checkDangerousPermissions(applyPermissions());
        if (!granted) {
            requestDangerousPermissions(applyPermissions());
        } else {
            handler.sendEmptyMessage(0);
        }

    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
        // 申请危险权限
        boolean granted = checkDangerousPermissions(applyPermissions());
        if (!granted) {
            requestDangerousPermissions(applyPermissions());
        } else {
            // Closes a permission dialog still open from before the user visited settings.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 检查是否有危险权限
     *
     * @return true: 已获取；false: 有危险权限未获取。
     */
    private boolean checkDangerousPermissions(String[] permissions) {
        // Before Android M, permissions are granted at install time, so no check is made. An empty
        // array also counts as all granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            // A permission also counts as missing when the rationale flag is set, which happens
            // after an earlier denial.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请危险权限
     */
    private void requestDangerousPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            Log.i(TAG, "onRequestPermissionsResult");
            // 判断权限是否获取
            boolean allGranted = true;
            // An empty grantResults leaves allGranted true, and that leads to
            // applyPermissionsSuccess.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }

            if (allGranted) { // 获取成功
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                applyPermissionsSuccess();
            } else {
                // 提示框
                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(BaseEntryActivity.this)
                            .setTitle("提示")
                            .setMessage("应用缺少必要权限，可能导致应用无法使用，是否前往开启权限？")
                            .setCancelable(false)
                            .setPositiveButton("前往", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                PermissionPageUtil.jumpPermissionPage(BaseEntryActivity.this);
                            })
                            .setNegativeButton("取消", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                applyPermissionsSuccess();
                            })
                            .create();
                }
                alertDialog.show();
            }
        }
        // Called for every request code, so codes other than REQUEST_CODE still reach the
        // superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected abstract void applyPermissionsSuccess();
}
