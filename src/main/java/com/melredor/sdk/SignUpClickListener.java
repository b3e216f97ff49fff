package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnomex.account.GeneralRegist;

class SignUpClickListener implements DialogInterface.OnClickListener {
  final MLSDK sdk;

  SignUpClickListener(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The activity returned by getContext serves as both the intent context and the launcher of
    // the sign-up screen.
    Intent intent = new Intent(this.sdk.getContext(), GeneralRegist.class);
    this.sdk.getContext().startActivity(intent);
  }
}
