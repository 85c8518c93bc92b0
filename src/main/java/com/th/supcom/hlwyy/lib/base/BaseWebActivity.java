/*
 * Hosts a web page in an AgentWeb view inside an activity and links it to native code. A caller
 * starts it through open with a URL, optionally saving values in the shared TempDataController
 * first. onCreate resolves the URL, wires the title bar and refresh layout, builds the web view,
 * registers the core JavaScript bridges and then lets a subclass add its own. Back presses,
 * refresh gestures and resume events go to the page history or to WindowBridge. File-upload
 * requests from the page open an image chooser, and its result goes back through the pending
 * WebView callback.
 */
package com.th.supcom.hlwyy.lib.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.hybrid.bridge.AndroidBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.HttpBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.TempDataBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.WidgetBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.WindowBridge;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.log.DelegateLogger;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseWebActivity extends BaseActivity {

  /**
   * Format for forwarded page console lines: the message level fills the first slot and the
   * message text the second.
   */
  private static final String CONSOLE_LOG_TEMPLATE = "【%s】--- : %s";

  /**
   * Intent extra key for the page address; both open methods set it and onCreate reads it.
   */
  public static final String EXTRA_KEY_URL = "url";

  ViewGroup webContainer;
  TitleBar titleBar;
  SmartRefreshLayout refreshLayout;

  protected AgentWeb agentWeb;

  private WindowBridge windowBridge;

  /**
   * Start address after onCreate has resolved a relative path against LibConfigs.pageUrl.
   */
  private String oriUrl;

  private String currentUrl;

  /**
   * Copies each temp data entry into the TempDataController singleton before starting the
   * activity, so the values are already stored when the new activity runs; a null map goes
   * straight to the plain open. Controllers.init must already have run, because Controllers.get
   * dereferences its static instance.
   */
  public static void open(Activity activity, Class<? extends Activity> clazz, final String url, Map<String, Object> tempData) {
    if (tempData != null) {
      Iterator<String> it = tempData.keySet().iterator();
      TempDataController tempDataController = Controllers.get(TempDataController.class);
      while (it.hasNext()) {
        String key = it.next();
        tempDataController.saveData(key, tempData.get(key));
      }
    }
    open(activity, clazz, url);
  }

  /**
   * Only the URL travels in the intent; any other data has to go through the overload above.
   */
  public static void open(Activity activity, Class<? extends Activity> clazz, final String url) {
    Intent intent = new Intent(activity, clazz);
    intent.putExtra(EXTRA_KEY_URL, url);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_base_web);

    Intent intent = getIntent();
    oriUrl = intent.getStringExtra(EXTRA_KEY_URL);
    // An empty or missing URL ends the activity before any view or web setup, so agentWeb stays
    // null; onDestroy checks for that.
    if (TextUtils.isEmpty(oriUrl)) {
      ToastUtils.error("请指定URL");
      finish();
      return;
    }

    // Example: "order/list.html" becomes LibConfigs.pageUrl + "order/list.html", while http, https
    // and file addresses pass unchanged. Plain concatenation means pageUrl must supply any
    // separating slash.
    if (!oriUrl.startsWith("http://") && !oriUrl.startsWith("https://") && !oriUrl.startsWith("file://")) {
      // 相对路径，拼接页面根地址
      oriUrl = LibConfigs.pageUrl + oriUrl;
    }

    webContainer = findViewById(R.id.web_container);
    titleBar = findViewById(R.id.titleBar);
    refreshLayout = findViewById(R.id.refreshLayout);

    // Order matters: the views must be found before these calls use them, and initWebView creates
    // windowBridge, which the refresh listener and onResume rely on.
    initStatusBar();
    initRefreshLayout();
    initWebView();
  }

  private void initStatusBar() {
    titleBar.setLeftClickListener(v -> onBackPressed());
  }

  /**
   * Pull-to-refresh and load-more both start disabled here; the layout is handed to WindowBridge
   * together with the title bar. When a gesture fires it is forwarded to the page, and the spinner
   * is closed with finishLoadMore or finishRefresh after a 10000 ms delay.
   */
  private void initRefreshLayout() {
    refreshLayout.setEnableFooterTranslationContent(false);
    refreshLayout.setEnableLoadMore(false);
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout refreshLayout) {
        windowBridge.onLoadMore();
        refreshLayout.finishLoadMore(10000);
      }

      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        windowBridge.onRefresh();
        refreshLayout.finishRefresh(10000);
      }
    });
  }

  private void initWebView() {
    // The same settings instance goes to AgentWeb and is then adjusted below; the changes are made
    // before go(oriUrl) starts loading.
    IAgentWebSettings settings = AgentWebSettingsImpl.getInstance();
    AgentWeb.PreAgentWeb preAgent = AgentWeb.with(this)
            .setAgentWebParent(webContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(-1, 3)
            .setAgentWebWebSettings(settings)
            .setWebViewClient(webViewClient)
            .setWebChromeClient(webChromeClient)
            .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .createAgentWeb()
            .ready();
    // The default user agent is read first and a fixed app suffix appended, so pages can tell they
    // run inside this app while keeping the WebView's own string.
    String userAgent = settings.getWebSettings().getUserAgentString();
    // 通过file协议加载的html HTML通过XHR无法请求另一个通过file协议加载的资源 可以设置此处通过，也可以复制到assets目录再访问
    settings.getWebSettings().setAllowFileAccessFromFileURLs(true);
    // 只放开file协议之间的访问，不放开对其他来源的访问
    settings.getWebSettings().setAllowUniversalAccessFromFileURLs(false);
    settings.getWebSettings().setUserAgentString(userAgent + "; HLWYY-Android-App");
    // Bridges are registered after go returns, and setupAppBridge runs last so subclasses can rely
    // on agentWeb being set.
    agentWeb = preAgent.go(oriUrl);
    setupCoreBridge();
    setupAppBridge();
  }

  private void setupCoreBridge() {
    // The string names are the global JavaScript object names that pages use to reach each bridge;
    // renaming one breaks every page script that uses it.
    agentWeb.getJsInterfaceHolder().addJavaObject("androidBridge", new AndroidBridge(agentWeb));
    agentWeb.getJsInterfaceHolder().addJavaObject("widgetBridge", new WidgetBridge(agentWeb));
    agentWeb.getJsInterfaceHolder().addJavaObject("httpBridge", new HttpBridge(agentWeb));
    agentWeb.getJsInterfaceHolder().addJavaObject("dataBridge", new TempDataBridge(agentWeb));
    HistoryHandler historyHandler = new HistoryHandler() {

      // Returns true when the web view stepped back in its own history. Otherwise it calls
      // Activity's onBackPressed directly, bypassing this class's override, which would only try
      // agentWeb.back() again, and returns false.
      @Override
      public boolean goBack() {
        if (agentWeb.back()) {
          return true;
        }
        BaseWebActivity.super.onBackPressed();
        return false;
      }
    };
    windowBridge = new WindowBridge(agentWeb, titleBar, refreshLayout, historyHandler);
    agentWeb.getJsInterfaceHolder().addJavaObject("windowBridge", windowBridge);
  }

  /**
   * Called once from initWebView after the core bridges exist; implementations add app-specific
   * JavaScript objects through agentWeb.
   */
  abstract protected void setupAppBridge();

  /**
   * Field initializers run when the activity is constructed, so both clients exist before onCreate
   * hands them to AgentWeb.
   */
  private WebViewClient webViewClient = new WebViewClient() {

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
      // 证书校验失败时拒绝加载
      handler.cancel();
    }
  };

  private WebChromeClient webChromeClient = new WebChromeClient() {

    @Override
    public void onReceivedTitle(WebView view, String title) {
      // Only below API 23, a title containing "404", "500" or "Error" replaces the page with
      // about:blank; for example, a title "404 Not Found" blanks the view.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        if (title.contains("404") || title.contains("500") || title.contains("Error")) {
          view.loadUrl("about:blank");
        }
      }
    }

    // The three openFileChooser overloads serve older WebView versions that use a single-Uri
    // callback; each stores it in uploadMessage, which onActivityResult answers and clears.
    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
      uploadMessage = valueCallback;
      openImageChooserActivity();
    }

    @Override
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
      uploadMessage = valueCallback;
      openImageChooserActivity();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
      uploadMessage = valueCallback;
      openImageChooserActivity();
    }

    // Returning true tells the WebView the app owns filePathCallback and will call onReceiveValue
    // once; onActivityResultAboveL does that, passing null on cancel.
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
            filePathCallback, FileChooserParams fileChooserParams) {
      uploadMessageAboveL = filePathCallback;
      openImageChooserActivity();
      return true;
    }

    /*调试模式下输出网页控制台日志*/
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      // The method returns true in every case, so messages count as handled whether or not they
      // are logged.
      if (LibConfigs.isDebug) {
        switch (consoleMessage.messageLevel()) {
          case DEBUG:
          case TIP:
          case LOG:
            Log.d("HTML", String.format(CONSOLE_LOG_TEMPLATE, consoleMessage.messageLevel(), consoleMessage.message()));
            break;
          case WARNING:
            Log.w("HTML", String.format(CONSOLE_LOG_TEMPLATE, consoleMessage.messageLevel(), consoleMessage.message()));
            break;
          case ERROR:
            Log.e("HTML", String.format(CONSOLE_LOG_TEMPLATE, consoleMessage.messageLevel(), consoleMessage.message()));
            break;
        }
      }
      return true;
    }
  };

  private boolean hasExternalStoragePermission(Context context) {
    // Checks the write-storage permission by name for the calling process or this app; the result
    // decides whether the camera option is offered below.
    int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    return perm == PackageManager.PERMISSION_GRANTED;
  }

  private void openImageChooserActivity() {

    // A chooser whose main target is an image GET_CONTENT picker; camera capture is added as an
    // extra initial option only when storage is mounted and the permission is granted.
    Intent intent = new Intent(Intent.ACTION_CHOOSER);

    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(this)) {
      // The capture target syth_chat/chat_temp.jpg on external storage is deleted and recreated on
      // each request, so the camera writes to a fresh file; a failure here is only printed.
      File dir = new File(Environment.getExternalStorageDirectory(), "syth_chat");
      if (!dir.exists()) {
        dir.mkdir();
      }
      File file = new File(dir, "chat_temp.jpg");
      try {
        if (file.exists()) {// 如果输出文件已经存在，则删除该文件
          file.delete();
        }
        file.createNewFile();
      } catch (Exception e) {
        e.printStackTrace();
      }
      // FileProvider.getUriForFile throws IllegalArgumentException unless the authority matches a
      // provider declared for this app whose paths cover the file. The uri is kept in imageUri
      // because a camera result may carry no data, and both callbacks then fall back to it.
      imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
      Intent contentSelectionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      contentSelectionIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      // The grant flags let the camera app write through the provider uri.
      contentSelectionIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{contentSelectionIntent});
    }
    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

    contentSelectionIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    intent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    // The request code routes the result back to onActivityResult.
    startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == FILE_CHOOSER_RESULT_CODE) {
      // Ignores the result when no upload callback is pending.
      if (uploadMessage == null && uploadMessageAboveL == null) {
        return;
      }
      // A picked item supplies its data uri, a successful result without one is taken as a camera
      // capture into imageUri, and a cancel leaves uri null.
      Uri uri = null;
      if (intent != null && resultCode == Activity.RESULT_OK) {
        uri = intent.getData();
      }
      if (uri == null && resultCode == Activity.RESULT_OK) {
        uri = imageUri;
      }
      // The array callback takes precedence and builds its own result list; the single-Uri
      // callback receives uri and is cleared so a later request starts fresh.
      if (uploadMessageAboveL != null) {
        onActivityResultAboveL(requestCode, resultCode, intent);
      } else if (uploadMessage != null) {
        uploadMessage.onReceiveValue(uri);
        uploadMessage = null;
      }
    }
  }

  /**
   * Builds the Uri array for the newer callback. Multiple picks arrive as ClipData, one entry per
   * item, but a non-null data string then replaces them with a single parsed uri. If nothing is
   * found on success, the camera file imageUri is used. Example: three clip items and no data
   * string give an array of three, while a cancel delivers null, which the WebView reads as no
   * selection.
   */
  private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
    if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
      return;
    Uri[] results = null;

    if (resultCode == Activity.RESULT_OK) {
      if (intent != null) {
        String dataString = intent.getDataString();
        ClipData clipData = intent.getClipData();
        Uri uri = intent.getData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        if (dataString != null)
          results = new Uri[]{Uri.parse(dataString)};
      }
      if (results == null) {
        if (imageUri != null) {
          results = new Uri[]{imageUri};
        }
      }
    }
    uploadMessageAboveL.onReceiveValue(results);
    // Cleared after delivery, because the WebView expects each callback to be answered once.
    uploadMessageAboveL = null;
  }

  private Uri imageUri;
  /**
   * Request code that onActivityResult matches to recognise the chooser result.
   */
  private static final int FILE_CHOOSER_RESULT_CODE = 10000;
  private static final int FILE_CROP_RESULT_CODE = 10001;
  private ValueCallback<Uri> uploadMessage;
  private ValueCallback<Uri[]> uploadMessageAboveL;

  @Override
  public void onBackPressed() {
    // Web history is used first, and the activity closes only when the page has nowhere to go back
    // to.
    if (!agentWeb.back()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Lets the page react when the activity returns to the foreground.
    windowBridge.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // agentWeb is null when onCreate finished early because of an empty URL.
    if (agentWeb != null) {
      agentWeb.getWebLifeCycle().onDestroy();
    }
    DelegateLogger.getInstance().removeConsumer();
  }

  public interface HistoryHandler {
    boolean goBack();
  }
}
