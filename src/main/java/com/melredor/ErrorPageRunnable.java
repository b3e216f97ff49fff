/*
 * Task posted 80 ms after a load error, once the blank page has replaced the default error view;
 * it draws the retry page through the client's Builder.
 */
package com.melredor;

import android.webkit.WebView;

final class ErrorPageRunnable implements Runnable {
    ErrorPageRunnable(BuilderWebViewClient builderWebViewClient, WebView webView) {
        this.builderWebViewClient = builderWebViewClient;
        this.webView = webView;
    }

    @Override
    public final void run() {
        WebCustomDiaLog.Builder.showErrorPage(builderWebViewClient.builder, webView);
    }

    final BuilderWebViewClient builderWebViewClient;
    private final WebView webView;
}
