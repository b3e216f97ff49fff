/*
 * Dialog button handler that dismisses the dialog, finishes the SDK's activity and then ends the
 * whole process with System.exit(0).
 */
package com.melredor.sdk;

import android.content.DialogInterface;

class ExitAppClickListener implements DialogInterface.OnClickListener {

  final MLSDK sdk;

  ExitAppClickListener(MLSDK sdk) {
    this.sdk = sdk;
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    this.sdk.getContext().finish();
    System.exit(0);
  }
}
