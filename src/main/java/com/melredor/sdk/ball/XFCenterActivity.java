/*
 * Hosts the floating-ball web panel. onCreate configures a WebView, builds the panel URL from the
 * cached main host, the channel id and a query of role data plus access token, and loads it. Pages
 * talk back through JavaScript prompts handled in onJsPrompt, which can read SDK cache values,
 * close the panel, or invoke a two-String Webbridge method by reflection; cache reads and bridge
 * calls are answered only for pages on the main host. Image uploads go through openImageChooser
 * and come back in onActivityResult to whichever WebView callback was stored. Closing the panel
 * shows the floating view again unless it was opened from the bind-account flow.
 */
package com.melredor.sdk.ball;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.melredor.sdk.utils.MD5;
import com.melredor.sdk.utils.MLWebViewClient;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class XFCenterActivity extends MLBaseActivity {
    public static final String logTag = "XFCenterActivity";
    public LinearLayout outsideView;
    /**
     * Request code that ties onActivityResult back to the picker started by openImageChooser.
     */
    public final static int FILE_CHOOSER_REQUEST_CODE = 10001;
    public WebView webView;
    public CookieManager cookieManager;
    /**
     * Pending upload callbacks from the WebView: the array form comes from onShowFileChooser, the
     * single-Uri form from the openFileChooser overloads. Each is cleared once a result is
     * delivered.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathArrayCallback;
    public SharedPreferences preferences;
    public String savedUrl;
    public String pendingValue = null;
    /**
     * Set when the intent asks for the bind-account page; it stops the floating view from being
     * restored and keeps back presses inside the panel.
     */
    public boolean fromBindAccount;
    public Activity hostActivity;
    /**
     * Path placed between the main host and the channel id in the panel URL.
     */
    public final String floatPath = "/v3/float/";

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that it replaces the exit transition of this
        // finish.
        overridePendingTransition(0, 1);
    }

    public XFCenterActivity() {

    }


    /**
     * 拼接悬浮窗页面所需的角色信息与令牌参数
     *
     * @return
     */
    public String getXFData() {
        // Values come from the SDK cache, keyed by field name plus "@" and the current channel; a
        // missing entry stays null, and buildQuery writes it as an empty value.
        Map<String, String> eventParams = new HashMap<>();
        String serverId = MLSDK.getInstance().getCache("roleInfo.serverId@" + MLSDK.getInstance().getCurrChannel());
        String serverName = MLSDK.getInstance().getCache("roleInfo.serverName@" + MLSDK.getInstance().getCurrChannel());
        String roleId = MLSDK.getInstance().getCache("roleInfo.roleId@" + MLSDK.getInstance().getCurrChannel());
        String roleName = MLSDK.getInstance().getCache("roleInfo.roleName@" + MLSDK.getInstance().getCurrChannel());
        String roleLevel = MLSDK.getInstance().getCache("roleInfo.roleLevel@" + MLSDK.getInstance().getCurrChannel());
        String accessToken = MLSDK.getInstance().getCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel());

        eventParams.put("serverId", serverId);

        eventParams.put("serverName", serverName);

        eventParams.put("roleId", roleId);

        eventParams.put("roleName", roleName);

        eventParams.put("roleLevel", roleLevel);

        // The token actually sent is the one cached under the ThirdGetParamsTool channel id; it
        // replaces the value read above under the current channel.
        accessToken = MLSDK.getInstance().getCache("userInfo.accessToken@" + ThirdGetParamsTool.getInstance().getChannel_Id());
        return buildQuery(eventParams, accessToken);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout and view ids are resolved by name at runtime through ResourceHelper.
        setContentView(ResourceHelper.getIdentifier(XFCenterActivity.this, "R.layout.ml_float_web_view"));
        preferences = getSharedPreferences("AccountVists", MODE_PRIVATE);
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(XFCenterActivity.this, "R.id.webview"));
        outsideView = (LinearLayout) findViewById(ResourceHelper.getIdentifier(XFCenterActivity.this, "R.id.ml_outside_view"));
        WebSettings settings = webView.getSettings();

        JSEditBoxUtils.assistActivity(this);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        // 设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);

        String ua = settings.getUserAgentString();

        String flag = " OppoBrowser/4.6.5.3";
        String newUA = ua + flag;
        Log.d(logTag, "agent:" + newUA);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // This second setLayoutAlgorithm call wins, so the layout algorithm in effect is NORMAL.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Held for the reflective Webbridge calls, which finish this activity after starting their
        // own.
        hostActivity = this;

        // Fixes text at 100% so the system font-size setting does not rescale the panel.
        settings.setTextZoom(100);

        webView.setWebViewClient(new MLWebViewClient(this));

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);


            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true obliges this activity to deliver a value to the stored callback
                // later, which onFileChooserResult does.
                XFCenterActivity.this.filePathArrayCallback = filePathCallback;
                openImageChooser();
                return true;
            }

            // These overloads are not overrides; they take the single-Uri callback form and share
            // the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                XFCenterActivity.this.filePathCallback = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                XFCenterActivity.this.filePathCallback = uploadMsg;
                openImageChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                XFCenterActivity.this.filePathCallback = uploadMsg;
                openImageChooser();
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LogUtil.d("onJsPrompt message=" + message);
                try {
                    // The prompt message is a JSON command such as
                    // {"action":"getCache","args":["someKey"]}; non-JSON input throws into the
                    // catch, and the prompt is still confirmed with an empty answer.
                    JSONObject jo = new JSONObject(message);
                    int voidFlag = jo.optInt("voidFlag");
                    String action = jo.optString("action");
                    String target = jo.optString("target");
                    JSONArray args = jo.optJSONArray("args");
                    if (action.equalsIgnoreCase("getCache")) {
                        // Cache reads are answered with an empty string unless the calling page
                        // shares the main host's scheme, host and port.
                        if (!isFromMainHost(url)) {
                            result.confirm("");
                            return true;
                        }
                        String key = args.getString(0);
                        String value = "";
                        // Overrides set in onCreate take precedence over the SDK cache, so the
                        // device entry is served from memory.
                        if (cacheOverrides.containsKey(key)) {
                            value = cacheOverrides.get(key);
                        } else {
                            value = MLSDK.getInstance().getCache(key);
                        }
                        LogUtil.d("key:" + key);
                        // Only the length is logged, so cached values such as tokens do not reach
                        // the log.
                        LogUtil.d("value length:" + (value == null ? 0 : value.length()));
                        result.confirm(value);
                        return true;
                    } else if (action.equals("close")) {
                        // Teardown is posted with runOnUiThread; control then falls through to the
                        // final confirm, so the prompt is still answered.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.destroy();
                                finish();
                            }
                        });
                    } else if (target.equals("webbridge") && isFromMainHost(url)) {
                        //反射执行Webbridge中的方法
                        String arg1 = args.optString(0);
                        String arg2 = args.optString(1);
                        // The action names a Webbridge method taking two Strings, for example
                        // action "showView" with args [url, title]. A fresh Webbridge bound to
                        // this activity is built on each call, bypassing getInstance, and missing
                        // args become empty strings through optString.
                        Class<?> baseClazz = Webbridge.class;
                        Constructor<?> baseConstructor = baseClazz.getDeclaredConstructor(new Class[]{Activity.class});
                        Object bridge = baseConstructor.newInstance(new Object[]{hostActivity});
                        // getDeclaredMethod throws for a name with no matching (String, String)
                        // method; the catch logs it and the prompt is still confirmed.
                        Method method = baseClazz.getDeclaredMethod(action, String.class, String.class);
                        method.invoke(bridge, arg1, arg2);

                    }
                } catch (Exception e) {
                    Log.e("MLSDK", "invite Exception :" + e.getMessage());
                    e.printStackTrace();

                }

                // Every path that reaches here answers the prompt with an empty string, so the
                // page's prompt call does not stay waiting.
                result.confirm("");
                return true;
            }

        });

        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish runs first; the floating view is shown again only outside the
                // bind-account flow.
                finish();
                if (fromBindAccount) return;
                FloatingView.get(XFCenterActivity.this).getView().setVisibility(View.VISIBLE);
            }
        });
        // The device id is the MD5 of the IMEI plus a fixed suffix; the override value joins it to
        // the raw IMEI with "@".
        String devId = MD5.toMD5(MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()) + "@FACode");
        LogUtil.v("devId:" + devId);

        // Stores the current channel as a string so pages can read it through getCache.
        MLSDK.getInstance().setCache("mlcore@channelId", MLSDK.getInstance().getCurrChannel() + "");
        cacheOverrides.put("mlcore@FADevice", devId + "@" + MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
        int channel = ThirdGetParamsTool.getInstance().getChannel_Id();
        // For example, main host H and channel 7 give H/v3/float/7?serverId=...&accessToken=...;
        // the "?" is always present, so the logging substring below never gets -1.
        String url = MLSDK.getInstance().getCache("mainHost@" + channel) + floatPath + channel + "?" + getXFData();
        Intent intent = getIntent();
        if (null != intent) {
            // The bind-account flow adds a furl parameter that points the panel at the bind page.
            if (intent.getStringExtra("fromActivity") != null && intent.getStringExtra("fromActivity").equalsIgnoreCase("bindAccount")) {
                fromBindAccount = true;
                url = url + "&furl=/v3/uc/bind";
            }
        }
        // 只记录地址部分，查询参数中含有令牌
        LogUtil.v("web:" + url.substring(0, url.indexOf('?')));

        webView.loadUrl(url);
    }

    /**
     * Initialized with the instance, before onCreate runs, so onCreate and onJsPrompt can use it
     * without a null check; keys here shadow SDK cache keys for page reads.
     */
    public Map<String, String> cacheOverrides = new HashMap<String, String>();

    /**
     * Matches only on scheme, host and port, ignoring path. Uri.getPort is -1 when no port is
     * written, so a page URL with an explicit :443 does not match a main host written without a
     * port.
     */
    boolean isFromMainHost(String pageUrl) {
        String mainHost = MLSDK.getInstance().getCache("mainHost@" + ThirdGetParamsTool.getInstance().getChannel_Id());
        if (pageUrl == null || mainHost == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri host = Uri.parse(mainHost);
        return host.getScheme() != null && host.getScheme().equalsIgnoreCase(page.getScheme())
                && host.getHost() != null && host.getHost().equalsIgnoreCase(page.getHost())
                && host.getPort() == page.getPort();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent before destroy, and the field is nulled
            // afterward.
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (fromBindAccount) {
            return;
        }
        // Restores the floating ball when the panel goes away, except in the bind-account flow.
        FloatingView.get(XFCenterActivity.this).getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume so the WebView stops and restarts its page processing along
        // with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void saveCookies(String url) {
        // CookieManager is fetched once and kept for later calls.
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        String cookies = cookieManager.getCookie(url);
        if (cookies != null && cookies.length() > 0) {
            for (String cookie : cookies.split(";")) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only picker results are handled here; a result with no pending callback is dropped.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE)
            return;

        if (filePathCallback == null && filePathArrayCallback == null)
            return;

        // Cancel, failure or a missing intent gives null, which still completes the page's
        // single-Uri request.
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        // The array callback wins if both are set; its handling lives in onFileChooserResult.
        if (filePathArrayCallback != null) {
            onFileChooserResult(requestCode, resultCode, intent);
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                // Cleared so that a later result cannot be delivered to a request that has already
                // finished.
                filePathCallback = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("sdf", "OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the page history; only when no history is left does it close the
            // panel.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // In the bind-account flow, back is consumed without finishing, so the panel stays
            // open.
            if (fromBindAccount) {
                return true;
            }
            FloatingView.get(XFCenterActivity.this).getView().setVisibility(View.VISIBLE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void openImageChooser() {
        Log.d(logTag, "openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE)
            return;

        if (filePathArrayCallback == null)
            return;

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multiple selections arrive as ClipData, so three chosen images give a three-element
            // array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A non-null data string replaces any ClipData array with a single-element array.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // results stays null on cancel or failure, and null is still delivered so the WebView's
        // request ends.
        filePathArrayCallback.onReceiveValue(results);
        filePathArrayCallback = null;
    }


    /**
     * Adds accessToken to the caller's map, then joins every entry except eventName as key=value
     * with "&". HashMap order is not fixed, so the parameter order may vary. A null map gives an
     * empty string.
     */
    public final String buildQuery(Map<String, String> params, String accessToken) {
        if (params == null) {
            return "";
        }

        params.put("accessToken", accessToken);

        StringBuffer orgin = new StringBuffer();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (key.equalsIgnoreCase("eventName")) {
                continue;
            }
            if (orgin.length() != 0) {
                orgin.append("&");
            }
            // A null value is written as "key=" with nothing after it.
            if (params.get(key) != null) {
                try {
                    orgin.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                orgin.append(key).append("=").append("");
            }

        }
        // URLEncoder turns spaces into "+", and these become "%20", so roleName "Red Fox" gives
        // Red%20Fox. A literal plus was already encoded as %2B and is unaffected.
        return orgin.toString().replaceAll("\\+", "%20");
    }
}
