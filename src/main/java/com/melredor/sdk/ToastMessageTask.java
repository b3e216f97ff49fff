/*
 * Shows the stored message as a long toast, using the helper's activity field as the context at
 * the moment the task runs.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ToastMessageTask implements Runnable {
    final MLCoreV3Helper helper;
    private final String message;

    ToastMessageTask(MLCoreV3Helper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    public final void run() {
        Toast.makeText(this.helper.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
