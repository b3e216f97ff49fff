/*
 * Click handler that makes the builder's ok button unclickable, so later touches are ignored, then
 * calls the ok listener with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class OkDisabledListener implements View.OnClickListener {
  final PrivacyCustomDialog.Builder builder;
  
  OkDisabledListener(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.okButton.setClickable(false);
    builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
