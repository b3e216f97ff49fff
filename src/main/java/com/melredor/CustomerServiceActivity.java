/*
 * Shows a portrait WebView screen that loads either an http(s) page passed in the launching intent
 * or a URL built from the "type" extra, and keeps a "tribune" cookie between visits. onCreate sets
 * up the window and the WebView, then picks the URL. NetWebViewClient routes each navigation and
 * toggles the error overlay through showErrorPage and hideErrorPage. On each finished page,
 * saveCookies copies the tribune cookie into the "AccountVists" preferences, and syncCookie later
 * pushes it back into CookieManager. The flags loadError and pageIsFinished are shared by the page
 * callbacks and the error-page methods. Page file picks go through openImageChooserActivity and
 * come back in onActivityResult to whichever stored callback is set.
 */
package com.melredor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

public class CustomerServiceActivity extends Activity {
    private final String TAG = CustomerServiceActivity.class.getSimpleName();
    private TextView ml_pay_title_tips;
    private Button pay_cancel;
    private WebView webView;

    private LinearLayout webParentView;

    private View mErrorView;

    /**
     * Set by showErrorPage and cleared in onPageStarted only when the previous load had finished;
     * while it is true, hideErrorPage leaves the overlay in place.
     */
    private boolean loadError;

    /**
     * Gate for both error-page methods; when false, neither of them touches the view tree.
     */
    private boolean customizeErrorPage = true;

    /**
     * Single-URI callback stored by the openFileChooser overloads; it is answered and cleared in
     * onActivityResult only when uploadMessageAboveL is null.
     */
    ValueCallback<Uri> uploadMessage;

    /**
     * Multi-URI callback stored by onShowFileChooser; it takes priority over uploadMessage in
     * onActivityResult and is cleared after one answer.
     */
    ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Request code that ties openImageChooserActivity to onActivityResult; results with any other
     * code are passed over.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10001;
    private String csUrl;
    private String type;
    private SharedPreferences preferences;
    private DownloadFinishReceiver mDownloadCompleteReceiver;
    private CookieManager cookieManager;
    /**
     * True from onPageFinished until the next onPageStarted, so that only a navigation following a
     * completed page resets loadError.
     */
    private boolean pageIsFinished;

    /**
     * Looks up the platform dimen by name and returns its pixel size, or 0 when the activity is
     * null or no resource id is found (id 0); onCreate uses it as the bottom margin of the web
     * layout.
     */
    private int getStatusBarHeight(Activity activity) {
        if (activity != null) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = 0;
            if (resourceId > 0) {
                height = activity.getResources().getDimensionPixelSize(resourceId);
            }
            return height;
        }
        return 0;
    }

    // 同步一下cookie
    private void syncCookie(String url) {
        // Writes the stored tribune string as a cookie for url, then persists it with flush on
        // Lollipop and later or with CookieSyncManager on older releases. The string is the single
        // segment saved by saveCookies, or empty on the first run. Any exception is swallowed, so
        // a failed sync just leaves the page to load without the cookie.
        try {
            String tribune = preferences.getString("tribune", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 设置允许第三⽅Cookie
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            // Kept in the field so saveCookies can reuse the same manager.
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, tribune);
            Log.d(TAG, "syncCookie tribune:" + tribune);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.createInstance(this);
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands url to any app that handles ACTION_VIEW. If startActivity throws, for example because
     * no app matches, the page's webViewErr function is called instead, with url passed through
     * NetActivity.jsStringLiteral before it is spliced into the javascript: URL.
     */
    private void toDoHttp_https(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            webView.loadUrl("javascript:webViewErr(" + NetActivity.jsStringLiteral(url) + ")");
        }
    }

    /**
     * Only on Lollipop and later does this set the hide-navigation and immersive flags on the
     * window attributes; older releases keep their navigation bar.
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(attr);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView below, because the framework rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int uiVisible) {
                    // Any visibility value other than the exact three-flag combination set by
                    // hideBottomUIMenu, such as after the user swipes the bar back in, applies the
                    // flags again.
                    if (uiVisible != (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) {
                        hideBottomUIMenu();
                    }
                }
            });
        }
        // The layout and all view and string ids are looked up by name through ResourceHelper, not
        // through R fields.
        setContentView(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.layout.activity_customservice"));
        Window window = getWindow();

        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.parseColor("#F5F5F5"));
            // 把status bar 字体颜色改成黑色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        JSEditBoxUtils.assistActivity(this);
        // This is the same preference file that syncCookie reads and saveCookies writes, so it
        // must be assigned before either of them runs.
        preferences = this.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.net_webview"));
        ml_pay_title_tips = (TextView) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.ml_pay_title_tips"));
        pay_cancel = (Button) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.ml_btn_pay_cancel"));
        ml_pay_title_tips.setText(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.string.ml_tt_customerService"));
        LinearLayout layout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.web_layout_margin"));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Keeps the existing left, top and right margins and replaces only the bottom one with the
        // status-bar height.
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getStatusBarHeight(this));
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //不支持双指放大、缩小
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);//屏蔽掉缩放控件
        webView.getSettings().setTextZoom(100);
        // " Mobile " is appended only when the default agent is non-empty and lacks "Mobile", so
        // it is never added twice.
        final String mUA = webView.getSettings().getUserAgentString();
        if (!(TextUtils.isEmpty(mUA)) && !mUA.contains("Mobile")) { //在UA的基础上添加后缀字符串
            webView.getSettings().setUserAgentString(mUA + " Mobile ");
        }
        // Exposes a JavaBind object to page script, whose close() call finishes this activity.
        webView.addJavascriptInterface(new JavaBind(), "JavaBind");
        webView.setWebViewClient(new NetWebViewClient());
        // Every chooser entry point stores its callback and opens the same image picker, ignoring
        // acceptType and capture. The openFileChooser overloads are not @Override methods of
        // WebChromeClient.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true commits to answering filePathCallback later, in
                // onActivityResultAboveL.
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }


            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
        });

        pay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so that the closing transition runs with no animation.
                CustomerServiceActivity.this.overridePendingTransition(0, 0);
            }
        });

        // A launch with an "xf_url" starting with "http" (https included) wins. It sets the
        // optional non-empty title, loads that URL and returns, skipping the type-based URL and
        // the cookie sync.
        Intent intent = this.getIntent();
        if (null != intent) {
            String xf_url = intent.getStringExtra("xf_url");
            String xf_title = intent.getStringExtra("xf_title");
            if (null != xf_url && xf_url.startsWith("http")) {
                if (xf_title != null && xf_title.length() > 0) {
                    ml_pay_title_tips.setText(xf_title);
                }
                webView.loadUrl(xf_url);
                return;
            }
            this.type = intent.getStringExtra("type");
            if (this.type != null && this.type.equals("kf")) {
                this.csUrl = "https://sdk.service.example".replace("sdk", "kf") + "";
                this.csUrl = this.csUrl + "/?" + intent.getStringExtra("extContentUrl");
            } else if (this.type != null && this.type.equals("forum")) {
                ml_pay_title_tips.setText("社区");
                // The "" + prefix turns whatever getSolnoMex_Id yields into text; a null would
                // become "null", which at 4 characters fails the length check. The forum URL uses
                // the first five characters, so an id of 1234567 gives
                // .../plate/index/12345?<extContentUrl>. Ids of five characters or fewer leave
                // csUrl null.
                String strMl_id = "" + ThirdGetParamsTool.getInstance().getSolnoMex_Id();
                if (null != strMl_id && strMl_id.length() > 5) {
                    this.csUrl = "https://www.forum.example/plate/index";
                    this.csUrl = this.csUrl + "/";
                    this.csUrl = this.csUrl + strMl_id.substring(0, 5);
                    this.csUrl = this.csUrl + "?" + intent.getStringExtra("extContentUrl");
                    // The cookie is set for the forum URL before the loadUrl below, so it is
                    // already in CookieManager when the first request is made.
                    syncCookie(this.csUrl);
                }
            }
        }
        LogUtil.v("csUrl:" + csUrl);
        // csUrl stays null for a missing or unknown type, so the WebView is left blank.
        if (null != csUrl && !csUrl.equals("")) {
            webView.loadUrl(csUrl);
        }
    }

    // 从webview取出tribune 做cookie同步用
    public void saveCookies(String url) {
        // Fetches the manager lazily if syncCookie never ran. Splits the cookie string on ';' and
        // stores every segment containing "tribune", including its leading space; with several
        // matches the last one stays. For example, "a=1; tribune=xyz" stores " tribune=xyz", which
        // syncCookie later sets back as-is.
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        String cookie = cookieManager.getCookie(url);
        if (cookie != null && cookie.length() > 0) {
            String[] split_cookies = cookie.split(";");
            for (String split : split_cookies) {
                if (split.contains("tribune")) {
                    preferences.edit().putString("tribune", split).commit();
                    Log.d(TAG, "tribune11:" + split);
                }
            }
        }
    }

    /**
     * Inflates the error layout once and reuses it; a tap on it reloads the given WebView. The
     * overlay is inserted at the WebView's own index with the WebView's layout params while the
     * WebView is hidden, so it takes the same slot. The indexOfChild check keeps repeated errors
     * in one load from adding it twice. loadError is set even when the overlay was already
     * showing.
     */
    public void showErrorPage(final WebView webView) {
        if (!customizeErrorPage) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) webView.getParent();
        if (mErrorView == null) {
            mErrorView = View.inflate(this, ResourceHelper.getIdentifier(this, "R.layout.ml_load_layout_error"), null);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }
        final int position = viewGroup.indexOfChild(webView);
        if (viewGroup.indexOfChild(mErrorView) == -1) {
            final ViewGroup.LayoutParams params = webView.getLayoutParams();
            webView.setVisibility(View.GONE);
            viewGroup.addView(mErrorView, position, params);
        }
        loadError = true;
    }

    public void hideErrorPage(final WebView webView) {
        // This acts only when the overlay exists and loadError is false, which happens after
        // onPageStarted cleared it following a finished load. It removes and discards the overlay,
        // so the next error inflates a fresh one, and makes the WebView visible again after 500
        // ms.
        if (customizeErrorPage && mErrorView != null && !loadError) {
            ViewGroup viewGroup = (ViewGroup) mErrorView.getParent();
            if (viewGroup != null && viewGroup.indexOfChild(mErrorView) != -1) {
                viewGroup.removeView(mErrorView);
            }
            loadError = false;
            mErrorView = null;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                }
            }, 500);

        }
    }

    /**
     * Queues url with the system DownloadManager into the public Downloads folder under a name
     * guessed from the URL, Content-Disposition and MIME type. Metered networks are disallowed and
     * roaming is allowed, and completion shows a notification. The returned id is only logged.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(false);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Log.d(TAG, "fileName:{}" + fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long downloadId = dm.enqueue(request);
        Log.d(TAG, "downloadId:{}" + downloadId);
    }

    //页面加载对象
    public class NetWebViewClient extends WebViewClient {

        /**
         * Private, so only this activity can create the client.
         */
        private NetWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前的webview中跳转到新的url
            // A null or empty URL is left to the WebView by returning false.
            if (url == null || url.equals(""))
                return false;
            try {
                String qss = url.substring(0, 5);
                if (qss.equals("http:") || qss.equals("https")) {
                    if (type != null && type.equals("kf")) {
                        toDoHttp_https(url);
                    } else {
                        syncCookie(url);
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    toDoHttp_https(url);
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only a navigation that follows a completed page clears loadError, so redirects
            // within one failing load keep the error flag set.
            if (pageIsFinished) {
                loadError = false;
            }
            pageIsFinished = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after failed loads too, where hideErrorPage does nothing because loadError
            // is still true.
            hideErrorPage(view);
            pageIsFinished = true;
            saveCookies(url);
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Failures for favicon and analytics requests are ignored so that they never cover the
            // page.
            if (failingUrl.contains("favicon.ico") || failingUrl.contains("hm.baidu.com")) {
                return;
            }
            showErrorPage(view);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "request:" + request.getUrl());
            if (request.getUrl().toString().contains("favicon.ico") || request.getUrl().toString().contains("hm.baidu.com")) {
                return;
            }
            int code = error.getErrorCode();
            // Only main-frame connect, DNS or timeout failures show the overlay; all other
            // failures are just logged.
            if (request.isForMainFrame() && (code == ERROR_CONNECT || code == ERROR_HOST_LOOKUP || code == ERROR_TIMEOUT)) {
                showErrorPage(view);
            }
        }
    }

    // 用于在下载完成后 打开文件的接收器
    public class DownloadFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            } else {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String type = manager.getMimeTypeForDownloadedFile(downId);
                if (TextUtils.isEmpty(type)) {
                    type = "*/*";
                }

                Uri downUri = manager.getUriForDownloadedFile(downId);
                if (downUri != null) {
                    Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                    openFileIntent.setDataAndType(downUri, type);
                    context.startActivity(openFileIntent);
                }
            }
        }
    }

    /**
     * close() is called from page script and ends this activity.
     */
    public class JavaBind {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity finishes tearing down, and it must not be
        // used after this point.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The single-URI result is null when the pick was cancelled or no intent came back. If the
        // multi-URI callback is set it is answered instead. Whichever callback is answered is
        // cleared, so the next chooser can store a new one.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // With a ClipData of n items the result is an array of n URIs. If the intent also carries
        // a data string, that single URI replaces the clip array. A cancelled pick or a missing
        // intent sends null.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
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
        }

        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;

    }

    /**
     * Always opens the gallery picker limited to images, whatever types the page asked for.
     */
    void openImageChooserActivity() {
        Log.d(TAG, "openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);

    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("sdf", "OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; at the first page it finishes the activity,
            // and the key event still goes on to super.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    private void registerReciver() {
    }

    // 供 CustomerServiceWebViewClient 使用的访问方法
    static String getTag(CustomerServiceActivity activity) {
        // These static package-level accessors let CustomerServiceWebViewClient read and change
        // the same private state that NetWebViewClient uses directly.
        return activity.TAG;
    }

    static boolean isPageFinished(CustomerServiceActivity activity) {
        return activity.pageIsFinished;
    }

    static void setLoadError(CustomerServiceActivity activity, boolean loadError) {
        activity.loadError = loadError;
    }

    static void setPageFinished(CustomerServiceActivity activity, boolean pageIsFinished) {
        activity.pageIsFinished = pageIsFinished;
    }

    static String getType(CustomerServiceActivity activity) {
        return activity.type;
    }

    static void openExternally(CustomerServiceActivity activity, String url) {
        activity.toDoHttp_https(url);
    }

    static void syncCookieFor(CustomerServiceActivity activity, String url) {
        activity.syncCookie(url);
    }
}
