/*
 * Clickable text span that calls the builder's privacy listener with the builder's dialog and
 * BUTTON_POSITIVE when tapped. Because updateDrawState does not call super, the span draws with no
 * underline and no default link color.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacyPolicySpan extends ClickableSpan
{
  final PrivacyCustomDialog.Builder builder;
  
  PrivacyPolicySpan(PrivacyCustomDialog.Builder builder)
  {
    this.builder = builder;
  }

  @Override
  public final void onClick(View widget) {
    builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
  }

  @Override
  public final void updateDrawState(TextPaint ds) {

    ds.setUnderlineText(false);
  }
}
