/*
 * Reapplies a fixed system UI visibility to a dialog's decor view every time the visibility
 * changes, choosing one of two flag values by whether the device runs KitKat or later.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

final class FullScreenListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomDialog.Builder builder;
    private final Dialog dialog;

    FullScreenListener(CustomDialog.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The visibility passed to the callback is ignored, and only the SDK level picks the
        // value.
        int newUiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1799;

        this.dialog.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }
}
