/*
 * Click handler that keeps the builder's ok button clickable and passes each tap to the builder's
 * ok listener, with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class OkButtonListener implements View.OnClickListener {
  final PrivacyCustomDialog.Builder builder;
  
  OkButtonListener(PrivacyCustomDialog.Builder builder) {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.okButton.setClickable(true);
    builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
