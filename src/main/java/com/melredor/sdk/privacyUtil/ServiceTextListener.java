/*
 * Click handler that keeps the builder's service text view clickable and passes each tap to the
 * builder's service listener, with the builder's dialog and BUTTON_POSITIVE.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class ServiceTextListener implements View.OnClickListener
{
  final PrivacyCustomDialog.Builder builder;
  
  ServiceTextListener(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View v) {
    builder.serviceText.setClickable(true);
    builder.serviceListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }
}
