package com.melredor;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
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
    /**
     * Activity whose payRedirected flag, cancel button and hand-off method these callbacks read
     * and change.
     */
    final NetActivity activity;
    
    private NetWebViewClient(final NetActivity activity) {
        this.activity = activity;
    }
    
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        return super.shouldInterceptRequest(webView, url);
    }
    
    /**
     * A weixin-scheme page start before any hand-off is diverted: the flag is set, the cancel
     * button is hidden and the URL is passed on, and super is not called for it. Every other page
     * start gets the default handling.
     */
    public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        if (!this.activity.payRedirected && url.startsWith("weixin")) {
            this.activity.payRedirected = true;
            this.activity.cancelButton.setVisibility(View.INVISIBLE);
            this.activity.toDoHttp_https(url);
        }
        else {
            super.onPageStarted(webView, url, bitmap);
        }
    }
    
    public void onPageFinished(final WebView webView, final String url) {
        Log.d("NetActivityUtils", "onPageFinished");
        super.onPageFinished(webView, url);
    }
    
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.d("NetActivityUtils", "shouldOverrideUrlLoading:" + url);
        Log.d("NetActivityUtils", "shouldOverrideUrlLoading:");
        // An empty URL is left for the WebView to handle itself.
        if (url.equals("")) {
            return false;
        }
        try {
            // Web links are loaded in this same view and reported as handled, so they never reach
            // the flag or the hand-off below.
            if (url.startsWith("http:") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            }
            // Weixin-scheme links after the first are consumed without action, so only one
            // external launch happens.
            if (this.activity.payRedirected && url.startsWith("weixin")) {
                return true;
            }
            // Any non-http link sets the flag. After, for example, an "alipays:" link, a later
            // weixin link is also consumed.
            this.activity.payRedirected = true;
            // When the target app is absent, a tip is shown instead of the hand-off, and the URL
            // is still consumed.
            if (url.startsWith("weixin") && !NetActivity.isWxInstall(this.activity)) {
                MLSDK.getInstance().runOnMainThread(new WxNotInstalledTip(this));
                return true;
            }
            // Any remaining scheme link, such as the first weixin link when the app is installed,
            // is handed to the activity.
            this.activity.toDoHttp_https(url);
            return true;
        }
        catch (Exception ex) {
            Log.d("NetActivityUtils", "msg:" + ex.getMessage());
            // On an exception the WebView handles the URL itself.
            return false;
        }
    }
    
    @Deprecated
    public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        Log.d("NetActivityUtils", "onReceivedError :shouldOverrideUrlLoading:" + description + "viewgetUrl:" + webView.getUrl() + " failingUrl" + failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
    
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        Log.d("NetActivityUtils", "onReceivedSslError" + sslError.getUrl());
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }
}
