/*
 * A Runnable that destroys the activity's WebView and then finishes the activity, in that order.
 */
package com.melredor.sdk.ball;

final class CloseWebViewTask implements Runnable {
    final JsBridgeChromeClient client;

    CloseWebViewTask(JsBridgeChromeClient jsbridgechromeclient) {
        super();
        this.client = jsbridgechromeclient;
    }

    public final void run() {
        client.activity.webView.destroy();
        client.activity.finish();
    }
}
