/*
 * Lets a web page call native code through JavaScript prompt calls. Each prompt message is a JSON
 * object with action, target and args, and the answer goes back through the prompt result.
 * getCache returns a stored value, and close tears down the WebView on the UI thread. Any other
 * action aimed at webbridge is called by name on a new Webbridge built for the host activity. File
 * chooser requests store the page's callback on the activity and then open its image picker.
 */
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

    /**
     * The method always confirms and returns true, so the WebView shows no prompt dialog of its
     * own. Parse or reflection failures are logged and answered with an empty string.
     */
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        LogUtil.d("onJsPrompt message=" + message);
        try {
            JSONObject jsonobject = new JSONObject(message);
            jsonobject.optInt("voidFlag");
            String action = jsonobject.optString("action");
            String target = jsonobject.optString("target");
            // args may be null; getCache then fails at getString(0), and the catch turns that into
            // an empty reply.
            JSONArray jsonarray = jsonobject.optJSONArray("args");
            if (action.equalsIgnoreCase("getCache")) {
                // Cache values go only to pages on the main host; other pages get "".
                if (!activity.isFromMainHost(url)) {
                    jsPromptResult.confirm("");
                    return true;
                }
                String key = jsonarray.getString(0);
                // An entry in cacheOverrides takes precedence over the SDK cache for the same key.
                String value = activity.cacheOverrides.containsKey(key) ? activity.cacheOverrides.get(key) : MLSDK.getInstance().getCache(key);
                LogUtil.d("key:" + key);
                LogUtil.d("value:" + value);
                jsPromptResult.confirm(value);
                return true;
            } else if (action.equals("close")) {//关闭窗口
                // The task is posted to the UI thread because WebView methods must run there. The
                // prompt is answered without waiting for the task.
                activity.runOnUiThread(new CloseWebViewTask(this));
                jsPromptResult.confirm("");
                return true;
            } else {
                if (target.equals("webbridge")) {
                    // optString turns missing args into empty strings, so the invoked method
                    // always receives two String values.
                    String[] bridgeArgs = {jsonarray.optString(0), jsonarray.optString(1)};
                    // A new Webbridge is made on every call, and the action must name one of its
                    // declared methods that takes exactly two Strings.
                    Object bridge = Class.forName("com.melredor.sdk.ball.Webbridge").getDeclaredConstructor(Activity.class).newInstance(activity.hostActivity);
                    bridge.getClass().getDeclaredMethod(action, String.class, String.class).invoke(bridge, bridgeArgs[0], bridgeArgs[1]);
                }
                jsPromptResult.confirm("");
                return true;
            }
        } catch (Exception e) {
            Log.e("MLSDK", "invite Exception :" + e.getMessage());
            e.printStackTrace();
        }
        jsPromptResult.confirm("");
        return true;
    }

    public final void onReceivedTitle(android.webkit.WebView webView, String title) {
        super.onReceivedTitle(webView, title);
    }

    public final boolean onShowFileChooser(android.webkit.WebView webview, android.webkit.ValueCallback valuecallback, android.webkit.WebChromeClient.FileChooserParams filechooserparams) {
        // Returning true means the WebView waits for filePathArrayCallback to be answered.
        activity.filePathArrayCallback = valuecallback;
        activity.openImageChooser();
        return true;
    }

    /**
     * The three openFileChooser overloads ignore acceptType and capture and all store a
     * single-value callback in filePathCallback.
     */
    public final void openFileChooser(android.webkit.ValueCallback valuecallback) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }

    public final void openFileChooser(android.webkit.ValueCallback valuecallback, String acceptType) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }

    public final void openFileChooser(android.webkit.ValueCallback valuecallback, String acceptType, String capture) {
        activity.filePathCallback = valuecallback;
        activity.openImageChooser();
    }
}
