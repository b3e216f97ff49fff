/*
 * Task that makes a WebView visible again, the same reveal that hideErrorPage schedules after a
 * page finishes.
 */
package com.melredor;

import android.view.View;
import android.webkit.WebView;

final class SetVisibleRunnable implements Runnable {
    SetVisibleRunnable(WebCustomDiaLog.Builder builder, WebView webView) {
        this.builder = builder;
        this.webView = webView;
    }

    @Override
    public final void run() {
        webView.setVisibility(View.VISIBLE);
    }

    final WebCustomDiaLog.Builder builder;

    private final WebView webView;
}
