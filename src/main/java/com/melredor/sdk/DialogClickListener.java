package com.melredor.sdk;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final ShowDialogTask outer;

    DialogClickListener(ShowDialogTask outer) {
        this.outer = outer;
    }

    public final void onClick(DialogInterface dialog, int which) {
        MLSDK.setRealNameShowing(this.outer.sdk,false);
        if (MLSDK.shouldExit(this.outer.sdk)) {
            dialog.dismiss();
            MLSDK.getInstance().getContext().finish();
            System.exit(0);
        } else {
            dialog.dismiss();
        }

    }
}
