/*
 * Click handler that keeps the builder's cancel button clickable and passes each tap to the
 * builder's cancel listener, with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelButtonListener implements View.OnClickListener
{
  final PrivacyCustomDialog.Builder builder;
  
  CancelButtonListener(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.cancelButton.setClickable(true);
    builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
