package com.melredor.sdk.utils;

import android.view.ViewTreeObserver;

final class EditBoxLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final JSEditBoxUtils editBoxUtils;

    EditBoxLayoutListener(JSEditBoxUtils jSEditBoxUtils) {
        this.editBoxUtils = jSEditBoxUtils;
    }

    /**
     * Forwards each global layout pass of the observed tree to JSEditBoxUtils.adjustHeight.
     */
    public final void onGlobalLayout() {
        this.editBoxUtils.adjustHeight();
    }
}
