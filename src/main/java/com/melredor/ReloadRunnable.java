/*
 * Main-thread task that reloads the shared captcha URL from WebCustomDiaLog into the Builder's
 * WebView.
 */
package com.melredor;

final class ReloadRunnable implements Runnable {
    ReloadRunnable(WebCustomDiaLog.Builder.JavaBindInj javaBindInj) {
        this.javaBindInj = javaBindInj;
    }

    @Override
    public final void run() {
        WebCustomDiaLog.Builder.getWebView(javaBindInj.getBuilder()).loadUrl(WebCustomDiaLog.getUrl());
    }

    final WebCustomDiaLog.Builder.JavaBindInj javaBindInj;

}
