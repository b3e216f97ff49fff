/*
 * Used by create and createServiceDialog. It makes okButton unclickable, so later touches give no
 * further clicks, and then reports BUTTON_POSITIVE with the builder's dialog to positiveListener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    OkClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.okButton.setClickable(false);
        this.builder.positiveListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
