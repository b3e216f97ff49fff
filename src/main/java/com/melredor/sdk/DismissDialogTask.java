/*
 * Dismisses the helper's loading dialog if there is one and nulls the field, so running it again
 * does nothing.
 */
package com.melredor.sdk;

final class DismissDialogTask implements Runnable {
    final MLCoreV3Helper helper;

    DismissDialogTask(MLCoreV3Helper helper) {
        this.helper = helper;
    }

    public final void run() {
        if (this.helper.loadingDialog != null) {
            this.helper.loadingDialog.dismiss();
            this.helper.loadingDialog = null;
        }

    }
}
