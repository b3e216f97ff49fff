package com.melredor.sdk.ball;

final class CloseWebViewTask implements Runnable {
    final JsBridgeChromeClient client;

    CloseWebViewTask(JsBridgeChromeClient jsbridgechromeclient) {
        super();
        this.client = jsbridgechromeclient;
    }

    public final void run() {
        XFCenterActivity.getWebView(client.activity).destroy();
        client.activity.finish();
    }
}
