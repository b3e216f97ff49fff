package com.melredor.sdk;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final ShowDialogTask outer;

    DialogClickListener(ShowDialogTask outer) {
        this.outer = outer;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.outer.sdk.realNameShowing = false;
        if (this.outer.sdk.pingCloseFlag) {
            dialog.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        } else {
            dialog.dismiss();
        }

    }
}
