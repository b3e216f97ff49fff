/*
 * Main-thread task that tears down the Builder's WebView and closes its dialog, reaching the
 * Builder through the JavaScript bridge object that holds it.
 */
package com.melredor;

final class DestroyRunnable implements Runnable {
    DestroyRunnable(WebCustomDiaLog.Builder.JavaBindInj javaBindInj) {
        this.javaBindInj = javaBindInj;
    }

    @Override
    public final void run() {
        WebCustomDiaLog.destory(WebCustomDiaLog.Builder.getWebView(javaBindInj.getBuilder()),
            WebCustomDiaLog.Builder.getDialog(javaBindInj.getBuilder()));
    }

    final WebCustomDiaLog.Builder.JavaBindInj javaBindInj;

}
