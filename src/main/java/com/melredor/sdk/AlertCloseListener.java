/*
 * Close-button listener for an EngChromeClient JavaScript dialog. It confirms the held JsResult,
 * so closing ends the dialog the same way accepting it does.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class AlertCloseListener implements DialogInterface.OnClickListener {
    final EngChromeClient client;
    private final JsResult result;

    AlertCloseListener(EngChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
