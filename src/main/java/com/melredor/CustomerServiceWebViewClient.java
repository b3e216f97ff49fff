/*
 * Applies the same navigation routing, error-overlay and cookie handling as the activity's inner
 * NetWebViewClient, but from outside the activity. It reaches the activity's private state only
 * through its static package-level accessors. http and https links load in place after a cookie
 * sync unless type is kf; other schemes open externally. The page start and finish callbacks keep
 * loadError and pageIsFinished in step with the overlay.
 */
package com.melredor;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//页面加载对象
class CustomerServiceWebViewClient extends WebViewClient {
    /**
     * All the callbacks update this activity's flags and views; it is set once, at construction.
     */
    final CustomerServiceActivity activity;

    CustomerServiceWebViewClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {	// 在当前的webview中跳转到新的url
        if (url == null || url.equals("")) {
            return false;
        }
        try {
            // URLs shorter than five characters throw here, and the catch returns false.
            String qss = url.substring(0, 5);
            if (qss.equals("http:") || qss.equals("https")) {
                if (CustomerServiceActivity.getType(this.activity) == null || !CustomerServiceActivity.getType(this.activity).equals("kf")) {
                    CustomerServiceActivity.syncCookieFor(this.activity, url);
                    view.loadUrl(url);
                } else {
                    CustomerServiceActivity.openExternally(this.activity, url);
                }
                return true;
            }
            CustomerServiceActivity.openExternally(this.activity, url);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // loadError is cleared only when the previous load had finished.
        if (CustomerServiceActivity.isPageFinished(this.activity)) {
            CustomerServiceActivity.setLoadError(this.activity, false);
        }
        CustomerServiceActivity.setPageFinished(this.activity, false);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.activity.hideErrorPage(view);
        CustomerServiceActivity.setPageFinished(this.activity, true);
        this.activity.saveCookies(url);
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!failingUrl.contains("favicon.ico") && !failingUrl.contains("hm.baidu.com")) {
            this.activity.showErrorPage(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e(CustomerServiceActivity.getTag(this.activity), "request:" + request.getUrl());
        if (!request.getUrl().toString().contains("favicon.ico") && !request.getUrl().toString().contains("hm.baidu.com")) {
            int code = error.getErrorCode();
            // Only main-frame connect, DNS or timeout failures show the overlay.
            if (request.isForMainFrame() && (code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT)) {
                this.activity.showErrorPage(view);
            }
        }
    }
}
