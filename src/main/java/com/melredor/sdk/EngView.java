/*
 * Builds and drives three WebViews inside an activity's decor view: a zero-sized core view that
 * runs the bridge page, a full-screen game view, and a full-screen UI view under a title bar.
 * Native code calls page script by loading javascript: URLs on mlcorev3. Pages call back through
 * JavaScript prompt, alert and confirm; the chrome client parses these as JSON and sends them to
 * MLCoreV3Helper methods by reflection, or shows native dialogs. Payment and app-launch URLs go to
 * external activities, and isWxRedirecting keeps a weixin URL from being launched twice. Call init
 * before any method that touches a view.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngView {

    public static final String UNPACK = "unpack";
    /**
     * Prefix of every native-to-page call: appending a method call makes a javascript: URL that
     * evaluateJs loads, e.g. JS_BRIDGE_PREFIX + ".login()" becomes javascript:mlcorev3.login().
     */
    public static final String JS_BRIDGE_PREFIX = "javascript:mlcorev3";
    public static final String TAG = "EngView";
    /**
     * Shared instance that getInstance creates lazily; evaluateJs compares views against its
     * fields only to add log lines.
     */
    public static EngView instance;
    /**
     * Static, so every EngView and every WebView built afterwards shares the same suffix;
     * initWebView appends it once, and the page-start and prompt handlers add it again whenever a
     * view's user agent lacks it.
     */
    public static  String extraUserAgent = "";

    /**
     * Built as viewType 0 with a 0x0 layout, so it stays invisible while running the page that
     * init loads.
     */
    public WebView coreWebView;
    /**
     * Built as viewType 1; sits under titleLayout in a vertical LinearLayout, is shown by
     * uiWebViewLoadUrl and is hidden by closeUiWebView or closeFrontWebView.
     */
    public WebView uiWebView;
    /**
     * Built as viewType 2 and added straight to the decor view; it stays hidden until a caller
     * shows it.
     */
    public WebView gameWebView;
    /**
     * Window decor view of activity; destory acts only when this is set, i.e. after init.
     */
    public ViewGroup decorView;
    public RelativeLayout titleLayout;
    public TextView titleText;
    public Activity activity;

    /**
     * Request code passed to startActivityForResult; both result handlers ignore every other code.
     */
    public static final int REQUEST_FILE_CHOOSER = 10001;

    /**
     * Pending multi-file callback from onShowFileChooser; when set it takes priority over
     * fileCallback, and it is cleared after one delivery.
     */
    public ValueCallback<Uri[]> uploadCallbacks;

    /**
     * Pending single-Uri callback from the openFileChooser methods; cleared once a result is
     * delivered.
     */
    public ValueCallback<Uri> fileCallback;

    /**
     * Creates the shared instance on the first call and returns the same object after that; the
     * caller must still call init before any view can be used.
     */
    public static EngView getInstance(){
        if (instance == null) {
            instance = new EngView();
        }
        return instance;
    }

    public static void initMlCore(WebView webView)
    {
        evaluateJs(webView,JS_BRIDGE_PREFIX + ".init()");
    }

    public static void initFinish(WebView webView)
    {
        evaluateJs(webView,JS_BRIDGE_PREFIX + ".initFinish()");
    }

    public static void loginCallback(WebView webView,String data)
    {
        // data is spliced into the script without quotes, so it must already be a valid JavaScript
        // expression such as JSON text; for data {"code":0} the loaded URL is
        // javascript:mlcorev3.verify({"code":0}).
        evaluateJs(webView,JS_BRIDGE_PREFIX + ".verify(" + data +")");
    }

    public static void payResult(WebView webView,String data)
    {
        // Same splicing rule as loginCallback: data must be a JavaScript expression, not a bare
        // word.
        evaluateJs(webView,JS_BRIDGE_PREFIX + ".payResult(" + data + ")");
    }

    public static void cusEvent(WebView webView,String data)
    {
        evaluateJs(webView,JS_BRIDGE_PREFIX + ".cusEvent(" + data+")");
    }

    public static void login(WebView webView)
    {
        evaluateJs(webView,JS_BRIDGE_PREFIX +".login()");
    }

    public static void logout(WebView webView)
    {
        evaluateJs(webView,JS_BRIDGE_PREFIX+".logout()");
    }
    public static void flushCache(WebView webView){
        evaluateJs(webView,JS_BRIDGE_PREFIX+".flushCache()");

    }

    /**
     * Asks the system, through a chooser, for any openable image. The pick returns to the activity
     * under REQUEST_FILE_CHOOSER and reaches the page only once onFileChooserResult is called with
     * it.
     */
    public final void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_FILE_CHOOSER);
    }
    public final String getCoreUrl() {
        return "";
    }

    public final void clearView(WebView webView){
    }

    /**
     * True while a weixin URL has been handed off, so repeated weixin loads within that redirect
     * are swallowed. Cleared by closeUiWebView, by a successful weixin launch in startExternalUrl,
     * and by any non-weixin payment URL in shouldOverrideUrlLoading.
     */
    public boolean isWxRedirecting;

    /**
     * Acts only after init has set decorView. It removes every child of the decor view, not only
     * the views init added, then destroys and drops the three WebViews; the singleton and
     * titleLayout are kept.
     */
    public void destory(){
        if (decorView != null) {
            decorView.removeAllViews();
            uiWebView.destroy();
            uiWebView = null;
            coreWebView.destroy();
            coreWebView = null;
            gameWebView.destroy();
            gameWebView = null;
        }
    }

    /**
     * Scans every installed package for the exact name com.tencent.mm; returns false when the
     * package manager gives a null list or no package matches.
     */
    public static boolean isWxInstall(Context context){
        List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);
        if (paklist == null) {
            return false;
        }
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            if( pak.packageName.equals("com.tencent.mm") ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales 48 density-independent pixels to pixels on screens denser than 1.0, e.g. density 2.0
     * gives 96 and 3.0 gives 144; at density 1.0 or below, or if reading the metrics throws, it
     * returns a fixed 140 pixels.
     */
    public int getTitleHeight() {
        try {
            float density = activity.getResources().getDisplayMetrics().density;
            if (density > 1.0f) {
                return (int) (48 * density);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return 140;
    }

    /**
     * Any URL not starting with http hides the title bar; http and https URLs show it with the
     * given title. The UI view is shown in both cases, and titleLayout and uiWebView must exist,
     * so init must have run.
     */
    public void uiWebViewLoadUrl(String url,String title){
        if (!url.startsWith("http")) {
            titleLayout.setVisibility(View.GONE);
        }
        else {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        uiWebView.setVisibility(View.VISIBLE);
        uiWebView.loadUrl(url);

    }

    /**
     * Must run after activity is set, because getTitleHeight reads its display metrics; init calls
     * it before titleLayout is added to the view tree.
     */
    public final void initTitleBar(){
        titleLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,getTitleHeight());
        titleLayout.setLayoutParams(relativeLayoutParams);
        titleLayout.setBackgroundColor(Color.parseColor("#65B2DE"));

        Button backButton = new Button(activity);
        // Fixed 100x100 pixel back button, vertically centred with a 60-pixel left margin; tapping
        // it runs closeUiWebView.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(100,100);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.setMargins(60, 0, 0, 0);
        backButton.setLayoutParams(buttonParams);
        backButton.setPadding(40, 20, 40, 20);
        // The drawable is looked up through ResourceHelper by its name string, not by a generated
        // R field.
        backButton.setBackgroundResource(ResourceHelper.getIdentifier(activity,"R.drawable.ml_cs_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeUiWebView();
            }
        });
        // Centred title text; onReceivedTitle replaces it with the page title while the bar is
        // visible.
        titleText = new TextView(activity);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleTextParams);
        titleText.setPadding(30,20,30,20);
        titleText.setTextSize(18);
        titleLayout.addView(backButton);
        titleLayout.addView(titleText);

    }

    /**
     * Hides the bar and the UI view and clears the redirect flag, so the next weixin URL is
     * handled again. It also loads a blank page, so the old page stops running in the hidden view.
     */
    public void closeUiWebView(){
        titleLayout.setVisibility(View.GONE);
        uiWebView.setVisibility(View.GONE);
        isWxRedirecting = false;
        loadBlankPage(uiWebView);


    }

    /**
     * Hides only the UI view: unlike closeUiWebView, the page stays loaded, the title bar keeps
     * its visibility and isWxRedirecting is left as it is.
     */
    public void closeFrontWebView(){
        uiWebView.setVisibility(View.GONE);
    }


    /**
     * Replaces whatever the view shows with a minimal empty UTF-8 HTML document.
     */
    public static void loadBlankPage(WebView webView)
    {
        String emptyHtml = "<!DOCTYPE html>\n<html>\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n</head>\n<body>\n</body>\n</html>";
        webView.loadDataWithBaseURL("", emptyHtml, "text/html", "UTF-8","");
    }

    /**
     * Serves page-to-native calls that dealPrompt decodes. The api callScript runs args[0] as
     * script in the same view and returns an empty string. Any other api must be listed in
     * MLCoreV3Helper.bridgeMethods; it then runs by reflection on a new helper built around
     * MLSDK's context. It is called with the args JSONArray when the request has one, and with no
     * arguments otherwise. An unknown api, a missing method, a failing call or a non-String result
     * all give null.
     */
    public final String invokeBridgeMethod(final WebView webView,final boolean isCoreWebView,final String api,JSONObject jsonObject) {

        try {
            Context context = webView.getContext();
            Log.e("TAGH", api + "--" + jsonObject.toString());

            if (api.equals("callScript")) {
                JSONArray jsonArray = jsonObject.optJSONArray("args");
                String scp = jsonArray.optString(0);
                evaluateJs(webView,scp);
                return "";
            }
            if (!MLCoreV3Helper.bridgeMethods.contains(api)) {
                return null;
            }
            // A new helper is built for every call, so no helper field carries over from one
            // bridge call to the next.
            MLCoreV3Helper helper = MLCoreV3Helper.class.getDeclaredConstructor(Activity.class).newInstance(MLSDK.getInstance().getContext());

            String result = null;
            // The overload depends on whether args is present, not on its content:
            // {"action":"x","args":[]} calls x(JSONArray) with an empty array, while
            // {"action":"x"} calls x().
            if (jsonObject.has("args")) {
                JSONArray jsonArray = jsonObject.optJSONArray("args");
                result = (String) MLCoreV3Helper.class.getDeclaredMethod(api,JSONArray.class).invoke(helper,jsonArray);
            }
            else {
                result = (String) MLCoreV3Helper.class.getDeclaredMethod(api).invoke(helper);
            }
            Log.e("TAGH", "result -- " + result);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 调用js的方法
     * @param webView 哪个webview
     * @param url 执行的js,一般以javascript: 开头
     */
    public static void evaluateJs(final WebView webView, final String url)
    {
        Log.d(TAG,url);
        // The identity checks against the singleton's views only add log lines; every view gets
        // the script, including views the singleton does not own.
        if (webView == EngView.getInstance().coreWebView) {
            Log.d(TAG,"coreWebView");
        }
        if (webView == EngView.getInstance().uiWebView) {
            Log.d(TAG,"uiWebView");
        }
        Log.d(TAG,String.valueOf(webView.getUrl()));
        // loadUrl with a javascript: URL runs the script in the current page; like any WebView
        // call, it must be made on the view's UI thread.
        webView.loadUrl(url);
    }

    /**
     * Parses message as a JSON object and passes its action field as the api name, along with the
     * whole object so invokeBridgeMethod can read args; malformed JSON or a missing action returns
     * null.
     */
    public String dealPrompt(WebView view, boolean isCoreWebView, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("action")) {
                String action = jsonObject.optString("action");
                return invokeBridgeMethod(view,isCoreWebView, action, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a native two-button dialog only when the JSON has both yes and no labels; title and
     * msg default to empty strings through optString. Otherwise the JavaScript confirm is
     * cancelled at once. The return value is always null.
     */
    public String dealConfirm(final WebView view, String message, final JsResult result) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("no") && jsonObject.has("yes")) {
                String noText = jsonObject.optString("no");
                String yesText = jsonObject.optString("yes");
                String title = jsonObject.optString("title");
                String msg = jsonObject.optString("msg");
                Context context = view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog cannot be cancelled, so the JavaScript confirm ends only through a
                // button: yes confirms it, no cancels it.
                AlertDialog alertDialog = builder.setTitle(title).setCancelable(false).setMessage(msg).setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.cancel();
                    }
                }).create();
                alertDialog.show();
            }
            else {
                result.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void startExternalUrl(WebView webView,String url) {

        try {
            // The outer test ignores case, but the rewrite needs the exact lowercase prefix, so a
            // mixed-case intent link is launched unchanged.
            if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) || url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                if (url.startsWith("intent://platformapi/startapp")) {
                    url = url.replaceFirst(Pattern.quote("intent://platformapi/startapp?"), "alipays://platformapi/startApp?");
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            MLSDK.getInstance().getContext().startActivity(intent);
            // Reached only after a successful launch: the view and title bar are hidden and the
            // redirect flag is cleared, so a later weixin link is handled again.
            if (url.startsWith("weixin")) {
                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                isWxRedirecting = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Calls the page function webViewErr with the failed url as its argument; reached only
            // when parsing or starting the intent throws.
            webView.loadUrl("javascript:webViewErr(\"" + url + "\")");
        }
        try {
            // Runs even when the launch above failed, so a weixin link still shows the notice when
            // the package is missing.
            if (url.startsWith("weixin") && !isWxInstall(MLSDK.getInstance().getContext()))
            {
                // The dialog is built and shown inside the Runnable given to
                // MLSDK.runOnMainThread; its one button dismisses it.
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MLSDK.getInstance().getContext())
                                .setTitle("支付提示")
                                .setCancelable(false)
                                .setMessage("如果您未安装微信6.0.2 版本及以上版本客户端，请先安装并登陆微信完成支付")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                });
                        dialog.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same splicing rule as loginCallback: data must already be a JavaScript expression.
     */
    public static void pay(WebView view,String data)
    {
        evaluateJs(view,JS_BRIDGE_PREFIX +".pay(" + data +")");
    }

    /**
     * Creates one configured WebView: viewType 0 gets a 0x0 layout, and any other value fills its
     * parent. The clients use viewType only to label log lines and to mark the core view for
     * dealPrompt; only onReceivedTitle is limited to uiWebView.
     */
    @SuppressLint("JavascriptInterface")
    public WebView initWebView(final int viewType) {

        WebView webView = new WebView(activity);
        ViewGroup.LayoutParams webParams;
        if (viewType == 0) {
            webParams = new ViewGroup.LayoutParams(0,0);
        }
        else {
            webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }

        webView.setLayoutParams(webParams);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Extends the stock user agent with fixed browser and SDK tokens plus the current
        // extraUserAgent; a later setExtraUserAgent reaches this view only when onPageStarted or
        // onJsPrompt appends it again.
        settings.setUserAgentString(settings.getUserAgentString()+" OppoBrowser/4.6.5.3 mlsdkV2/2021 " + getExtraUserAgent());

        try {
            // Universal file-URL access is a JELLY_BEAN (API 16) setting, so older devices skip
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowUniversalAccessFromFileURLs(true);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted:" + url);

                // Before each page load, appends the shared extra user agent if the current string
                // does not contain it; only a contains check is made, so an earlier suffix stays
                // in place.
                WebSettings settings = view.getSettings();
                String userAgent = settings.getUserAgentString();
                if (!userAgent.contains(obtainExtraUserAgent(EngView.this))) {
                    userAgent += (" " + obtainExtraUserAgent(EngView.this));
                }
                Log.e("sdf001", "sas:"+userAgent);
                settings.setUserAgentString(userAgent);

                // The first weixin URL of a redirect hides this view and goes to startExternalUrl
                // without calling super. Later weixin URLs while the flag is set, and all other
                // URLs, take the default path.
                if (!isWxRedirecting && url.startsWith("weixin")) {
                    isWxRedirecting = true;
                    view.setVisibility(View.GONE);
                    openExternalUrl(EngView.this, view, url);
                }
                else {
                    super.onPageStarted(view,url,favicon);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading:" + url);

                try {
                    // Any URL containing favicon.ico is reported as handled, so the view never
                    // loads it.
                    if (url.contains("favicon.ico")) {
                        return true;
                    }
                    if (url.startsWith("weixin") || url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) || url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                        if (!isWxRedirecting || !url.startsWith("weixin")) {
                            isWxRedirecting = url.startsWith("weixin");
                            openExternalUrl(EngView.this, view, url);
                            return true;
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Ordinary URLs, and any URL whose checks threw, go to the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("webView",errorCode + ":" + description + " >> " + failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.i(TAG, "onJsPrompt:" + message + " defaultValue:" + defaultValue);
                // Appends the shared extra user agent again on every prompt, as onPageStarted does
                // before each load.
                WebSettings settings = view.getSettings();
                String userAgent = settings.getUserAgentString();
                if (!userAgent.contains(obtainExtraUserAgent(EngView.this))) {
                    userAgent += (" " + obtainExtraUserAgent(EngView.this));
                }
                Log.e("sdf001", "sas:"+userAgent);
                settings.setUserAgentString(userAgent);

                try {
                    Log.i(TAG, viewType == 0 ? "core webView" : ((viewType == 1) ? "ui webView" :"game webView"));

                    // Only JSON-object messages are treated as bridge calls; any other prompt is
                    // answered with an empty string.
                    if (StringUtils.isJsonObject(message)) {
                        JSONObject jsonObject = new JSONObject(message);
                        // Asynchronous mode: with voidFlag 1 or a callback name, the prompt is
                        // answered with an empty string first, and only then does the bridge call
                        // run. If a callback is named, the result is sent as
                        // javascript:mlcorev3.<callback>(result); a null result is spliced in as
                        // null and a string as raw script text, e.g. result {"ok":1} with callback
                        // done gives mlcorev3.done({"ok":1}).
                        if (jsonObject.optInt("voidFlag") == 1 || jsonObject.has("callback")) {
                            result.confirm("");
                            String resultStr = dealPrompt(webView, viewType == 0, message);
                            String callback = jsonObject.optString("callback");
                            if (null != callback && callback.length() > 0) {
                                String scp = "javascript:mlcorev3." + callback + "(" + resultStr + ")";
                                runScript(webView, scp);
                            }
                        } else {
                            // Synchronous mode: the bridge result becomes the return value of the
                            // page's prompt call.
                            String resultStr = dealPrompt(webView, viewType == 0, message);
                            Log.i("TAG", "onJsPrompt result:" + resultStr);
                            Log.e("TAGH", "result1 -- " + resultStr);
                            result.confirm(resultStr);
                        }
                    }
                    else {
                        result.confirm("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure still answers the prompt, so page script waiting on it is
                    // released.
                    result.confirm("");
                }
                // Returning true tells the WebView the prompt was handled here, so it shows no
                // default prompt dialog.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only the UI view updates the title, and only while the bar is showing; pages in
                // the core or game view, or opened without a title bar, leave it unchanged.
                if (view == uiWebView && titleLayout.getVisibility() == View.VISIBLE) {
                    titleText.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback and returns true, so the WebView waits for
                // onFileChooserResult to deliver the picked Uris; a callback still pending is
                // replaced.
                setUploadCallbacks(EngView.this, filePathCallback);
                requestImageChooser(EngView.this);
                return true;
            }

            // The openFileChooser methods override no public WebChromeClient method; each stores a
            // single-Uri callback in fileCallback and opens the same image chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                setFileCallback(EngView.this, valueCallback);
                requestImageChooser(EngView.this);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                Log.i(TAG, "onJsAlert" + message);
                try {
                    Log.i(TAG, viewType == 0 ? "core webView" : ((viewType == 1) ? "ui webView" : "game webView"));

                    // JSON messages give the title, msg and button label, with fixed defaults;
                    // plain messages appear as they are under Tips with a Close button. Either way
                    // the alert ends only through the button, which confirms it.
                    if (StringUtils.isJsonObject(message)) {
                        JSONObject jsonObject = new JSONObject(message);
                        String title = jsonObject.optString("title","");
                        String msg = jsonObject.optString("msg","");
                        String btn = jsonObject.optString("btn","确定");

                        new AlertDialog.Builder(activityOf(EngView.this)).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).show();
                    }
                    else {
                        new AlertDialog.Builder(activityOf(EngView.this)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the dialog fails, the alert is confirmed at once, so the page is
                    // not left waiting.
                    result.confirm();
                }


                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                Log.i(TAG, "onJsConfirm" + message);

                try {
                    // JSON messages go to dealConfirm for a yes/no dialog; plain text gets a
                    // single Close button that confirms, so a non-JSON confirm always reads as
                    // accepted.
                    if (StringUtils.isJsonObject(message))
                    {
                        Log.i(TAG, viewType == 0 ? "core webView" : ((viewType == 1) ? "ui webView" : "game webView"));
                        dealConfirm(webView, message, result);
                    }
                    else
                    {
                        new AlertDialog.Builder(activityOf(EngView.this)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result.confirm();
                }

                return true;
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {

                setFileCallback(EngView.this, valueCallback);
                requestImageChooser(EngView.this);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                setFileCallback(EngView.this, valueCallback);
                requestImageChooser(EngView.this);
            }

        });

        return webView;
    }

    public WebView getCoreWebView() {
        return this.coreWebView;
    }

    public RelativeLayout getTitleLayout() {
        return this.titleLayout;
    }

    /**
     * Order matters: activity must be set before the views and title bar are built, since each
     * uses it, and initTitleBar must run before titleLayout is added to the layout.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.decorView = (ViewGroup) activity.getWindow().getDecorView();
        this.coreWebView = initWebView(0);
        this.uiWebView = initWebView(1);
        this.gameWebView = initWebView(2);
        initTitleBar();
        // The core and game views go straight onto the decor view; the UI view sits below the
        // title bar in a vertical LinearLayout that is added last, so it draws above the earlier
        // children.
        decorView.addView(coreWebView);
        decorView.addView(gameWebView);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(titleLayout);
        linearLayout.addView(uiWebView);
        decorView.addView(linearLayout);
        // After init only the zero-sized core view stays visible; the others wait for explicit
        // calls to show them.
        titleLayout.setVisibility(View.GONE);
        uiWebView.setVisibility(View.GONE);
        gameWebView.setVisibility(View.GONE);
        // The core view starts loading getCoreUrl only after the whole layout is built.
        coreWebView.loadUrl(this.getCoreUrl());
    }

    /**
     * Checks only the UI view's visibility; needs init to have created uiWebView.
     */
    public boolean isShowUiView() {
        return uiWebView.getVisibility() == View.VISIBLE;
    }

    public WebView getuiWebView() {
        return uiWebView;
    }

    /**
     * Reads a whole asset into a buffer sized from the stream's available() count and filled by
     * one read. try-with-resources closes the stream, and any exception, such as a missing asset,
     * returns null.
     */
    public final byte[] readAssetBytes(Context context, String fileName) {
        try (InputStream is = context.getResources().getAssets().open(fileName)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return buffer;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the static field, so the new suffix applies to every EngView; existing views pick it
     * up at their next page start or prompt.
     */
    public final void setExtraUserAgent(String extraUserAgent) {
        EngView.extraUserAgent = extraUserAgent;
    }

    public final String getExtraUserAgent() {
        return extraUserAgent;
    }

    /**
     * Delivers a result to the multi-file callback; a cancelled pick or a missing intent delivers
     * null. On success, clip-data items fill the array one Uri each, but a non-null data string
     * then replaces them with a single Uri, e.g. three clip items plus a data string give a
     * one-element array. The callback is then cleared, so a second result for the same request is
     * ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadCallbacks != null) {
                Uri[] results = null;
                // Check that the response is a good one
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
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                uploadCallbacks.onReceiveValue(results);
                uploadCallbacks = null;
            }
        }
    }

    public void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // Returns early when no callback is waiting, e.g. for a repeated result after
            // delivery.
            if (fileCallback == null && uploadCallbacks == null) return;
            // Single-Uri result: the intent's data only on RESULT_OK with a non-null intent,
            // otherwise null, so a cancel still reaches the page.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            // The multi-file callback takes priority when both are set; fileCallback then stays
            // pending.
            if (uploadCallbacks != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    /**
     * These static helpers give the anonymous client classes plain access to this instance's
     * fields and methods; the setters return the value they store.
     */
    public static void runScript(WebView webView, String scp) {
        evaluateJs(webView, scp);
    }
    public static void openExternalUrl(EngView engView, WebView webView, String url) {
        engView.startExternalUrl(webView, url);
    }
    public static ValueCallback setFileCallback(EngView engView, ValueCallback callback) {
        engView.fileCallback = callback;
        return callback;
    }
    public static String obtainExtraUserAgent(EngView engView) {
        return engView.getExtraUserAgent();
    }
    public static void requestImageChooser(EngView engView) {
        engView.openImageChooser();
    }
    public static boolean isWxRedirecting(EngView engView) {
        return engView.isWxRedirecting;
    }
    public static boolean setWxRedirecting(EngView engView, boolean val) {
        engView.isWxRedirecting = val;
        return val;
    }
    public static ValueCallback setUploadCallbacks(EngView engView, ValueCallback callback) {
        engView.uploadCallbacks = callback;
        return callback;
    }
    public static Activity activityOf(EngView engView) {
        return engView.activity;
    }
    public static WebView uiWebViewOf(EngView engView) {
        return engView.uiWebView;
    }
    public static RelativeLayout titleLayoutOf(EngView engView) {
        return engView.titleLayout;
    }
    public static TextView titleTextOf(EngView engView) {
        return engView.titleText;
    }
}
