/*
 * Routes a WebView's JavaScript alert, confirm and prompt calls, title changes and file-chooser
 * requests to the owning EngView. JSON-shaped messages are parsed: alerts take their title, text
 * and button label from the JSON, while confirms and prompts go to EngView's dealConfirm and
 * dealPrompt. Plain text gets a simple native dialog. Every handler returns true, so the WebView
 * never shows its own dialog, and each path, including the failure paths, settles the result the
 * page's script is waiting on.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.sdk.utils.StringUtils;

import org.json.JSONObject;

final class EngChromeClient extends WebChromeClient {
    /**
     * 0 marks the core view, 1 the UI view and any other value the game view; it only changes log
     * text and the core flag passed to dealPrompt.
     */
    private final int engineId;
    private final WebView webView;
    final EngView engView;

    EngChromeClient(EngView engView, int engineId, WebView webView) {
        this.engView = engView;
        this.engineId = engineId;
        this.webView = webView;
    }

    /**
     * Builds a non-cancelable dialog and passes result to its button listener. For example
     * {"title":"A","msg":"B"} gives title A, text B and the default button label, and missing keys
     * become empty strings.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i("EngView", "onJsAlert" + message);

        try {
            Log.i("EngView", this.engineId == 0 ? "core webView" : (this.engineId == 1 ? "ui webView" : "game webView"));
            AlertDialog.Builder builder;
            if (StringUtils.isJsonObject(message)) {
                JSONObject json = new JSONObject(message);
                String title = json.optString("title", "");
                message = json.optString("msg", "");
                String buttonText = json.optString("btn", "确定");
                builder = new AlertDialog.Builder(EngView.activityOf(this.engView)).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(buttonText, new AlertButtonListener(this, result));
            } else {
                builder = new AlertDialog.Builder(EngView.activityOf(this.engView)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new AlertCloseListener(this, result));
            }

            builder.show();
        } catch (Exception e) {
            // If building or showing the dialog throws, confirming here keeps the page's script
            // from waiting forever.
            e.printStackTrace();
            result.confirm();
        }

        return true;
    }

    /**
     * JSON confirms are answered by EngView.dealConfirm, which receives result; plain text gets a
     * dialog with a single Close button.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i("EngView", "onJsConfirm" + message);

        try {
            if (StringUtils.isJsonObject(message)) {
                Log.i("EngView", this.engineId == 0 ? "core webView" : (this.engineId == 1 ? "ui webView" : "game webView"));
                this.engView.dealConfirm(this.webView, message, result);
            } else {
                new AlertDialog.Builder(EngView.activityOf(this.engView)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new ConfirmCloseListener(this, result)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.confirm();
        }

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i("EngView", "onJsPrompt:" + message + " defaultValue:" + defaultValue);
        WebSettings settings = view.getSettings();
        String userAgent = settings.getUserAgentString();
        // The contains check appends the extra user agent only once, so repeated prompts do not
        // stack it.
        if (!userAgent.contains(EngView.obtainExtraUserAgent(this.engView))) {
            userAgent = userAgent + " " + EngView.obtainExtraUserAgent(this.engView);
        }

        Log.e("sdf001", "sas:" + userAgent);
        settings.setUserAgentString(userAgent);

        try {
            Log.i("EngView", this.engineId == 0 ? "core webView" : (this.engineId == 1 ? "ui webView" : "game webView"));
            if (StringUtils.isJsonObject(message)) {
                JSONObject json = new JSONObject(message);
                // Synchronous case: with no voidFlag of 1 and no callback key, dealPrompt's string
                // becomes the prompt's return value. For example {"a":1} is answered directly,
                // while {"voidFlag":1} or {"callback":"cb"} takes the else branch.
                if (json.optInt("voidFlag") != 1 && !json.has("callback")) {
                    message = this.engView.dealPrompt(this.webView, this.engineId == 0, message);
                    Log.i("TAG", "onJsPrompt result:" + message);
                    Log.e("TAGH", "result1 -- " + message);
                    result.confirm(message);
                } else {
                    // Answer the prompt at once and hand the result to the named JS callback instead
                    result.confirm("");
                    message = this.engView.dealPrompt(this.webView, this.engineId == 0, message);
                    String callbackName = json.optString("callback");
                    if (callbackName != null && callbackName.length() > 0) {
                        // For example, callback cb with result {"ok":1} runs
                        // javascript:mlcorev3.cb({"ok":1}). The result is inserted unquoted, so it
                        // must already be a valid JS expression.
                        message = "javascript:mlcorev3." + callbackName + "(" + message + ")";
                        EngView.runScript(this.webView, message);
                    }
                }
            } else {
                result.confirm("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.confirm("");
        }

        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only the UI view updates the title bar, and only while that bar is visible; titles from
        // the core and game views are ignored.
        if (view == EngView.uiWebViewOf(this.engView) && EngView.titleLayoutOf(this.engView).getVisibility() == View.VISIBLE) {
            EngView.titleTextOf(this.engView).setText(title);
        }

    }

    /**
     * Returning true tells the WebView that the app will answer the stored callback, here through
     * EngView's image chooser.
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        EngView.setUploadCallbacks(this.engView, filePathCallback);
        EngView.requestImageChooser(this.engView);
        return true;
    }

    /**
     * Single-Uri overloads outside the WebChromeClient API that older WebView versions call by
     * name; accept type and capture are ignored, so each opens the image chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadCallback) {
        EngView.setFileCallback(this.engView, uploadCallback);
        EngView.requestImageChooser(this.engView);
    }

    public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType) {
        EngView.setFileCallback(this.engView, uploadCallback);
        EngView.requestImageChooser(this.engView);
    }

    public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
        EngView.setFileCallback(this.engView, uploadCallback);
        EngView.requestImageChooser(this.engView);
    }
}
