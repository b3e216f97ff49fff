package com.melredor;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;

/**
 * Client that keeps an explicit NetActivity reference. Unlike PayWebViewClient, it hides the
 * cancel button and checks for the target app before the hand-off.
 */
class NetWebViewClient extends WebViewClient
{
    final NetActivity activity;
    
    private NetWebViewClient(final NetActivity activity) {
        this.activity = activity;
    }
    
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String s) {
        return super.shouldInterceptRequest(webView, s);
    }
    
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        if (!this.activity.payRedirected && s.startsWith("weixin")) {
            this.activity.payRedirected = true;
            // 4 is View.INVISIBLE. This hides the cancel button, not the page.
            this.activity.cancelButton.setVisibility(4);
            this.activity.toDoHttp_https(s);
        }
        else {
            super.onPageStarted(webView, s, bitmap);
        }
    }
    
    public void onPageFinished(final WebView webView, final String s) {
        Log.d("NetActivityUtils", "onPageFinished");
        super.onPageFinished(webView, s);
    }
    
    public boolean shouldOverrideUrlLoading(final WebView view, final String str) {
        Log.d("NetActivityUtils", "shouldOverrideUrlLoading:" + str);
        Log.d("NetActivityUtils", "shouldOverrideUrlLoading:");
        if (str.equals("")) {
            return false;
        }
        try {
            if (str.startsWith("http:") || str.startsWith("https")) {
                view.loadUrl(str);
                return true;
            }
            // Weixin-scheme links after the first are consumed without action, so only one
            // external launch happens.
            if (this.activity.payRedirected && str.startsWith("weixin")) {
                return true;
            }
            // Any non-http link sets the flag. After, for example, an "alipays:" link, a later
            // weixin link is also consumed.
            this.activity.payRedirected = true;
            // When the target app is absent, a tip is shown instead of the hand-off, and the URL
            // is still consumed.
            if (str.startsWith("weixin") && !NetActivity.isWxInstall(this.activity)) {
                MLSDK.getInstance().runOnMainThread(new WxNotInstalledTip(this));
                return true;
            }
            this.activity.toDoHttp_https(str);
            return true;
        }
        catch (Exception ex) {
            Log.d("NetActivityUtils", "msg:" + ex.getMessage());
            // On an exception the WebView handles the URL itself.
            return false;
        }
    }
    
    @Deprecated
    public void onReceivedError(final WebView webView, final int n, final String str, final String str2) {
        Log.d("NetActivityUtils", "onReceivedError :shouldOverrideUrlLoading:" + str + "viewgetUrl:" + webView.getUrl() + " failingUrl" + str2);
        super.onReceivedError(webView, n, str, str2);
    }
    
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        Log.d("NetActivityUtils", "onReceivedSslError" + sslError.getUrl());
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
