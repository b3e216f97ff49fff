/*
 * Runnable that NetWebViewClient posts to the main thread when the Weixin app is missing. It shows
 * a non-cancelable alert on that client's activity, and the alert's single button only dismisses
 * it.
 */
package com.melredor;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class WxNotInstalledTip implements Runnable {
    WxNotInstalledTip(NetWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(client.activity)
                .setTitle("支付提示")
                .setCancelable(false)
                .setMessage("如果您未安装微信6.0.2 版本及以上版本客户端，请先安装并登陆微信完成支付")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    final NetWebViewClient client;
}
