/*
 * Starts the system package installer for a downloaded APK file. It uses a FileProvider content
 * uri on Android 7 and later and a file uri before that.
 */
package com.th.supcom.hlwyy.lib.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;

/**
 * 应用安装器：把下载好的安装包交给系统安装程序
 */
public class AppInstaller {

    private static final String TAG = "AppInstaller";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 安装应用
     *
     * @param apkPath   安装包路径
     * @param authority FileProvider 的 authority
     */
    public static void installApp(String apkPath, String authority) {
        // An empty path, or a path that is not a regular file, is logged and shown as a toast, and
        // no intent is sent.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            Logger.eTag(TAG, "安装包不存在：" + apkPath);
            ToastUtils.error("安装包不存在");
            return;
        }
        // This is a context from XUtil, not necessarily an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added below.
        Context context = XUtil.getContext();
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android 7 a file:// uri cannot leave the app, so the package goes through the FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest whose paths include
            // the APK's folder; otherwise getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, authority, apkFile);
            // This lets the installer read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
