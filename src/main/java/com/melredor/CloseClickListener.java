/*
 * Dialog button listener that dismisses the dialog it was clicked in, keeping a reference to the
 * AlertRunnable it was built for.
 */
package com.melredor;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
    CloseClickListener(AlertRunnable alertRunnable) {
        this.alertRunnable = alertRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final AlertRunnable alertRunnable;
}
