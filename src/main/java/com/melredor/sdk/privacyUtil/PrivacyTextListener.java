/*
 * Click handler that keeps the builder's privacy text view clickable and passes each tap to the
 * builder's privacy listener, with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class PrivacyTextListener implements View.OnClickListener
{
  final PrivacyCustomDialog.Builder builder;
  
  PrivacyTextListener(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.privacyText.setClickable(true);
    builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
