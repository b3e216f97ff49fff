/*
 * Standalone WebViewClient that mirrors the Builder's inline client and keeps page state on a
 * WebCustomDiaLog.Builder through its static accessors. When a load finishes, it records the URL
 * and schedules the view to reappear. When a load fails, it swaps in a blank page and then draws
 * the retry page 80 ms later through ErrorPageRunnable.
 */
package com.melredor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.log.LogUtil;

final class BuilderWebViewClient extends WebViewClient {
    BuilderWebViewClient(WebCustomDiaLog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        LogUtil.d("onPageFinished ========== ");
        super.onPageFinished(webView, url);
        WebCustomDiaLog.Builder.setPageFinished(builder, true);
        builder.hideErrorPage(webView);
        WebCustomDiaLog.Builder.setLoadedUrl(builder, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // errorShown is cleared only when a load starts after the previous one finished; a load
        // started while another is still in progress keeps the flag.
        if (WebCustomDiaLog.Builder.isPageFinished(builder)) {
            WebCustomDiaLog.Builder.setErrorShown(builder, false);
        }
        WebCustomDiaLog.Builder.setPageFinished(builder, false);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    @Deprecated
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        LogUtil.d("onReceivedError ========== " + description + errorCode);
        webView.loadUrl("about:blank");// 避免出现默认的错误界面
        new Handler().postDelayed(new ErrorPageRunnable(this, webView), 80L);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogUtil.d("shouldOverrideUrlLoading ========== ");
        if (url.endsWith(".apk")) {
            WebCustomDiaLog.Builder.openExternal(url);
            return true;
        } else if (!url.equals(WebCustomDiaLog.Builder.getLoadedUrl(builder))) {
            // Any URL other than the last finished one, such as a link from the loaded page, is
            // loaded in this same WebView, and returning true stops the default handling.
            webView.loadUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    final WebCustomDiaLog.Builder builder;
}
