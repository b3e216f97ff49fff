package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnomex.account.SignUpActivity;

class SignUpClickListener implements DialogInterface.OnClickListener {
  final MLSDK sdk;

  SignUpClickListener(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void onClick(DialogInterface dialog, int witch) {
    dialog.dismiss();
    // The object returned by getAccountPrefs serves as both the intent context and the launcher of
    // the sign-up screen.
    Intent intent = new Intent(MLSDK.getAccountPrefs(this.sdk), SignUpActivity.class);
    MLSDK.getAccountPrefs(this.sdk).startActivity(intent);
  }
}
