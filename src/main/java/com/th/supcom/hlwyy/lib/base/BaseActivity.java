/*
 * Common base for the app's activities. onCreate registers the activity with AppManager and
 * relaunches the app if isAppRunning reports false. onResume locks portrait orientation, attaches
 * the activity to BaseController, draws the watermark once, and subscribes to the APP_INSTALL bus
 * event. onDestroy undoes these steps in reverse. Redirect support works in two steps:
 * fillRedirectInfo copies a JSON redirect string into the next Intent's KEY_REDIRECT_INFO extra,
 * and autoRedirect in the target activity parses that string and opens the page through
 * WindowController.
 */
package com.th.supcom.hlwyy.lib.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.th.supcom.hlwyy.lib.AppManager;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.bus.RxEvent;
import com.th.supcom.hlwyy.lib.bus.SystemEventType;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.WindowController;
import com.th.supcom.hlwyy.lib.upgrade.AppInstaller;
import com.th.supcom.hlwyy.lib.upgrade.AppUpgradeHelper;
import com.th.supcom.hlwyy.lib.upgrade.beans.VersionVO;
import com.th.supcom.hlwyy.lib.utils.Watermark;
import com.xuexiang.xutil.app.ActivityUtils;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.app.IntentUtils;
import com.xuexiang.xutil.common.logger.Logger;

import io.reactivex.rxjava3.functions.BooleanSupplier;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    public static final String KEY_REDIRECT_INFO = "hlwRedirectInfo";

    /**
     * Static and optional. If left null, the relaunch check in onCreate is skipped.
     */
    public static BooleanSupplier isAppRunning;

    /**
     * Per instance, so the watermark is shown on the first onResume and not again when the
     * activity comes back to the foreground.
     */
    private boolean watermarkDrawFlag = false;
    // 收到安装包下载完成事件时弹出升级框，确认后安装
    private Consumer<RxEvent<Map<String, Object>>> consumer = event -> {
        // The event data must carry the downloaded file path under "file" and a VersionVO under
        // "version". A result of "0" from the dialog starts the install through the
        // "<package>.fileprovider" authority.
        String localPath = (String)event.getData().get("file");
        AppUpgradeHelper.showDialog(this, (VersionVO)event.getData().get("version"), true, (result, message, extra) -> {
            if(result.equals("0")) {
                AppInstaller.installApp(localPath, AppUtils.getPackageName() + ".fileprovider");
            }
        });
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        try {
            // finish() does not stop execution, so a subclass's onCreate still runs after the
            // relaunch. Any exception from the supplier is only printed.
            if (isAppRunning != null && !isAppRunning.getAsBoolean()) {
                // 重新拉起应用
                ActivityUtils.startActivity(IntentUtils.getLaunchAppIntent(getPackageName(), true));
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Attached on every resume, so BaseController points at whichever BaseActivity was resumed
        // last.
        BaseController.attach(this);

        if (!watermarkDrawFlag){
            //水印绑定
            Watermark.getInstance().show(this);
            watermarkDrawFlag = true;
        }

        // Registered on each resume and removed only in onDestroy.
        RxBus.get().registerUniqueOnMainThread(SystemEventType.APP_INSTALL.name(), consumer,true);
    }

    /**
     * 填充跳转信息，从当前Intent复制到即将跳转的Intent
     * @param targetIntent 即将跳转的Intent
     */
    public void fillRedirectInfo(Intent targetIntent) {
        fillRedirectInfo(getIntent(), targetIntent);
    }

    /**
     * 填充跳转信息
     * <pre>
     * 优先取 sourceIntent 的 Extra，否则取 Data 中从第一个 "{" 开始的内容
     * </pre>
     * @param sourceIntent 当前Intent
     * @param targetIntent 即将跳转的Intent
     */
    public static void fillRedirectInfo(Intent sourceIntent, Intent targetIntent) {
        // The extra takes priority. The Uri is consulted only when the extra is absent or empty.
        if (sourceIntent.getExtras() != null) {
            String redirectInfo = sourceIntent.getExtras().getString(KEY_REDIRECT_INFO);
            if (!TextUtils.isEmpty(redirectInfo)) {
                // 来自 bundle 的请求
                targetIntent.putExtra(KEY_REDIRECT_INFO, redirectInfo);
                return;
            }
        }

        Uri uri = sourceIntent.getData();
        if (uri != null) {
            int startPos = uri.toString().indexOf("{");
            if (startPos < 0) {
                return;
            }
            String redirectInfo = uri.toString().substring(startPos);
            if (!TextUtils.isEmpty(redirectInfo)) {
                targetIntent.putExtra(KEY_REDIRECT_INFO, redirectInfo);
            }
        }
    }

    /**
     * 自动跳转，不带拦截器
     * @see #autoRedirect(String, IRedirectInterceptor)
     */
    public final void autoRedirect(String step) {
        autoRedirect(step, null);
    }

    /**
     * 自动跳转
     * <pre>
     * 需结合 {@link #fillRedirectInfo(Intent)} 或 {@link #fillRedirectInfo(Intent, Intent)} 使用
     * </pre>
     * @param step 传给 WindowController 的跳转参数
     * @param interceptor 跳转拦截器
     */
    public final void autoRedirect(String step, IRedirectInterceptor interceptor) {
        // Every failed check returns without opening anything. A missing tag returns silently,
        // while a missing businessType is logged.
        Map<String, Object> redirectData;
        if (getIntent().getExtras() == null) {
            return;
        }
        Object obj = getIntent().getExtras().get(KEY_REDIRECT_INFO);
        if(obj == null || !(obj instanceof String)) {
            return;
        }

        // The stored string is URL-decoded before it is parsed, because a value taken from a data
        // Uri may still be percent-encoded.
        String redirectInfo = URLDecoder.decode(String.valueOf(obj));
        redirectData = CommonUtils.parseDataJson(redirectInfo);
        if (redirectData == null || redirectData.get("tag") == null) {
            return;
        }
        if (redirectData == null || redirectData.get("businessType") == null) {
            Logger.eTag("HLWYY-LIB", "businessType: 不能为空");
            return;
        }

        String tag = String.valueOf(redirectData.get("tag"));
        String businessType = String.valueOf(redirectData.get("businessType"));
        Map<String, Serializable> params;
        // params is passed on only when it parsed as a map. For example,
        // {"tag":"home","businessType":"b","params":{"id":1}} opens "home" with {id:1}; a string
        // params gives null.
        if (redirectData.get("params") != null && (redirectData.get("params") instanceof Map)) {
            params = (Map<String, Serializable>) redirectData.get("params");
        } else {
            params = null;
        }

        if (interceptor != null && !interceptor.accept(tag, businessType, params)) {
            Logger.wTag("HLWYY-LIB", "跳转任务被用户拦截，用户自行处理跳转操作");
            // 移走 Extra
            getIntent().removeExtra(KEY_REDIRECT_INFO);
            return;
        }

        Logger.dTag("HLWYY-LIB", "跳转任务即将执行：" + redirectInfo);
        // 移走 Extra
        getIntent().removeExtra(KEY_REDIRECT_INFO);
        // 跳转部分
        Controllers.get(WindowController.class).open(tag, this, false, params, step);
    }

    @Override
    protected void onDestroy() {
        // Unregisters and detaches before super.onDestroy. Removal from AppManager comes last.
        RxBus.get().unregister(SystemEventType.APP_INSTALL.name(), consumer);
        BaseController.detach(this);
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * Return false to take over the redirect yourself; the extra is then removed and no page is
     * opened.
     */
    public interface IRedirectInterceptor {
        boolean accept(String tag, String businessType, Map<String, Serializable> params);
    }
}
