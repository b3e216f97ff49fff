/*
 * Handles the only button of the dialog that ShowDialogTask builds. It clears realNameShowing so a
 * later dialog can appear, and when pingCloseFlag is set it also finishes the activity and exits
 * the process.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final ShowDialogTask task;

    DialogClickListener(ShowDialogTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.task.sdk.realNameShowing = false;
        if (this.task.sdk.pingCloseFlag) {
            dialog.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        } else {
            dialog.dismiss();
        }

    }
}
