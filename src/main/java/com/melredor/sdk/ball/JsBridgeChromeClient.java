package com.melredor.sdk.ball;

import android.app.Activity;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于javascript与native(JAVA)通信
 */
final class JsBridgeChromeClient extends WebChromeClient {
    final XFCenterActivity activity;

    JsBridgeChromeClient(XFCenterActivity xfCenterActivity) {
        super();
        this.activity = xfCenterActivity;
    }

    public final boolean onJsPrompt(WebView webView, String fragmentId, String params, String nul, JsPromptResult jsPromptResult) {
        LogUtil.d("onJsPrompt message=" + params);
        try {
            JSONObject jsonobject = new JSONObject(params);
            jsonobject.optInt("voidFlag");
            String action = jsonobject.optString("action");
            String target = jsonobject.optString("target");
            JSONArray jsonarray = jsonobject.optJSONArray("args");
            if (action.equalsIgnoreCase("getCache")) {
                // Cache values go only to pages on the main host; other pages get "".
                if (!activity.isFromMainHost(fragmentId)) {
                    jsPromptResult.confirm("");
                    return true;
                }
                String key = jsonarray.getString(0);
                String value = activity.cacheOverrides.containsKey(key) ? (String) activity.cacheOverrides.get(key) : MLSDK.getInstance().getCache(key);
                LogUtil.d("key:" + key);
                LogUtil.d("value:" + value);
                jsPromptResult.confirm(value);
                return true;
            } else if (action.equals("close")) {//关闭窗口
                activity.runOnUiThread(new CloseWebViewTask(this));
                jsPromptResult.confirm("");
                return true;
            } else {
                if (target.equals("webbridge")) {
                    String[] str = {jsonarray.optString(0), jsonarray.optString(1)};
                    Object obj = Class.forName("com.melredor.sdk.ball.Webbridge").getDeclaredConstructor(Activity.class).newInstance(activity.hostActivity);
                    obj.getClass().getDeclaredMethod(action, String.class, String.class).invoke(obj, str[0], str[1]);
                }
                jsPromptResult.confirm("");
                return true;
            }
        } catch (Exception exception1) {
            Log.e("MLSDK", "invite Exception :" + exception1.getMessage());
            exception1.printStackTrace();
        }
        jsPromptResult.confirm("");
        return true;
    }

    public final void onReceivedTitle(android.webkit.WebView webView, String s) {
        super.onReceivedTitle(webView, s);
    }

    public final boolean onShowFileChooser(android.webkit.WebView webview, android.webkit.ValueCallback valuecallback, android.webkit.WebChromeClient.FileChooserParams filechooserparams) {
        activity.filePathArrayCallback = valuecallback;
        activity.openImageChooser();
        return true;
    }

    public final void openFileChooser(android.webkit.ValueCallback valuecallback) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }

    public final void openFileChooser(android.webkit.ValueCallback valuecallback, String s) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }

    public final void openFileChooser(android.webkit.ValueCallback valuecallback, String s, String s1) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }
}
