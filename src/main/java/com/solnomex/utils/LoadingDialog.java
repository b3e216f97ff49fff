/*
 * Builds, without showing, a non-cancelable loading dialog from a layout resolved by name; the
 * caller shows it and dismisses it.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.ResourceHelper;

public class LoadingDialog {

    /**
     * A loading dialog (ml_tt_loading) showing msg. The cancel button is shown, with cancelText and
     * onCancel, only when both are given. Back and outside touches do not close it, so the caller
     * dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, String msg, String cancelText, View.OnClickListener onCancel) {
        // Inflated with no parent; the dialog becomes its container through setContentView below.
        View v = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_tt_loading"), null);
        TextView tipTextView = (TextView) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_loading_tips"));
        tipTextView.setText(msg);
        Button cancelButton = (Button) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.ml_loading_cancel"));
        // Either argument being null hides the button; e.g. text with no listener gives a dialog
        // with no cancel control at all.
        if (cancelText != null && onCancel != null) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(onCancel);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // The style id is resolved by name at runtime, like the layout and view ids.
        Dialog loadingDialog = new CustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.usdk_loading_dialog"));
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        // Returned unshown, so the caller controls when it appears and must keep the reference to
        // dismiss it.
        return loadingDialog;
    }
}
