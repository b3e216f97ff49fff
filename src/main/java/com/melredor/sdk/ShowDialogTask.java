/*
 * Shows the non-cancelable ping dialog with the MLSDK's title, message and button label unless
 * realNameShowing says one is already up. The flag is set before showing and cleared by
 * DialogClickListener, so only one can appear.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowDialogTask implements Runnable {
    final MLSDK sdk;

    ShowDialogTask(MLSDK sdk){
        this.sdk = sdk;
    }

    public final void run() {
        if (!this.sdk.realNameShowing) {
            this.sdk.realNameShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
            builder.setTitle(this.sdk.pingTitle);
            builder.setMessage(this.sdk.pingMessage).setPositiveButton(this.sdk.pingButtonResId, new DialogClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }

    }
}
