/*
 * Handles taps on the builder's cancel button. It first makes the button unclickable, so later
 * touches give no more clicks, and then passes the builder's dialog and BUTTON_NEGATIVE to
 * negativeListener.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    CancelClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.cancelButton.setClickable(false);
        this.builder.negativeListener.onClick(this.builder.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
