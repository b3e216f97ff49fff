/*
 * Click handler that makes the builder's cancel button unclickable, so later touches are ignored,
 * then calls the cancel listener with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelDisabledListener implements View.OnClickListener
{
  final PrivacyCustomDialog.Builder builder;
  
  CancelDisabledListener(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.cancelButton.setClickable(false);
    builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
