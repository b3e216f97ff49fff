/*
 * Shows a blocking alert with the order task's error message and a single close button; dialog
 * calls must run on the main thread, so this is posted there.
 */
package com.melredor;

import android.app.AlertDialog;

import com.melredor.sdk.MLSDK;

final class AlertRunnable implements Runnable {
    AlertRunnable(MLOrderTask mLOrderTask) {
        this.mLOrderTask = mLOrderTask;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        builder.setMessage(mLOrderTask.errorMsg);
        builder.setPositiveButton("关闭", new CloseClickListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    final MLOrderTask mLOrderTask;
}
