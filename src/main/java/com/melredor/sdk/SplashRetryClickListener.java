/*
 * Dialog button handler that dismisses the dialog and calls MLSplashActivity.startGame for the
 * held splash activity.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener {

  SplashRetryClickListener(MLSplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    MLSplashActivity.startGame(this.activity);
  }

  final MLSplashActivity activity;
}
