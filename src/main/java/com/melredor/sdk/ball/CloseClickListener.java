/*
 * Closes the center activity on click and, unless it was opened from account binding, shows the
 * floating view again.
 */
package com.melredor.sdk.ball;

import android.view.View;

/**
 * 关闭按钮监听
 */
final class CloseClickListener implements android.view.View.OnClickListener {
    final XFCenterActivity activity;

    CloseClickListener(XFCenterActivity xfCenterActivity) {
        super();
        this.activity = xfCenterActivity;
    }

    public final void onClick(View view) {
        activity.finish();
        if (activity.fromBindAccount) {
            return;
        }
        FloatingView.get(activity).getView().setVisibility(View.VISIBLE);
    }
}
