package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowDialogTask implements Runnable {
    final MLSDK sdk;

    ShowDialogTask(MLSDK sdk){
        this.sdk = sdk;
    }

    public final void run() {
        if (!MLSDK.getLoadingDialog(this.sdk)) {
            MLSDK.setRealNameShowing(this.sdk,true);
            AlertDialog.Builder builder;
            (builder = new AlertDialog.Builder(MLSDK.getInstance().getContext())).setTitle(MLSDK.getAdId(this.sdk));
            builder.setMessage(MLSDK.getDialogMessage(this.sdk)).setPositiveButton(MLSDK.getDialogButton(this.sdk), new DialogClickListener(this));
            builder.setCancelable(false);
            builder.show();
        }

    }
}
