/*
 * Used by createCommon. Unlike the OK listener, it sets okButton clickable, so every tap reaches
 * positiveListener with the builder's dialog and BUTTON_POSITIVE.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveClickListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.okButton.setClickable(true);
        this.builder.positiveListener.onClick(this.builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
