/*
 * Agree button handler that dismisses the dialog and saves isAllowService=true in the splash
 * activity's preferences. It then starts the game through startGame when the properties say to
 * skip the permission toast, and through startGameActivity otherwise.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

import com.melredor.sdk.utils.MLPropertiesUtils;

class ServiceAgreementClickListener implements DialogInterface.OnClickListener {

  ServiceAgreementClickListener(MLSplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    MLSplashActivity.getPrefs(this.activity).edit().putBoolean("isAllowService", true).commit();
    if (MLPropertiesUtils.skipToastPermission()) {
      MLSplashActivity.startGame(this.activity);
    } else {
      MLSplashActivity.startGameActivity(this.activity);
    }
  }

  final MLSplashActivity activity;
}
