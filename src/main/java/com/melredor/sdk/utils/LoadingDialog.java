/*
 * Builds a non-cancelable loading dialog that shows a message, and finds the Activity behind a
 * Context. Layout, view and style ids are looked up by name through ResourceHelper with the MLSDK
 * context, while inflation and the dialog itself use the caller's context.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;

public class LoadingDialog {

    public static Activity getActivity(Context context) {
        if (null == context) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Unwraps one ContextWrapper layer per call until an Activity appears; a context that is
        // neither ends the search with null.
        if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            return getActivity(contextWrapper.getBaseContext());
        }

        return null;
    }

    public static Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),"R.layout.usdk_loading");
        View v = inflater.inflate(layout, null);
        int dialogViewId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),"R.id.usdk_dialog_view");
        LinearLayout layoutView = (LinearLayout) v.findViewById(dialogViewId);
        int tipTextViewId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),"R.id.usdk_tipTextView");
        TextView tipTextView = (TextView) v.findViewById(tipTextViewId);
        tipTextView.setText(msg);
        int styleId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),"R.style.usdk_loading_dialog");
        // Using CustomDialogShow makes show() run its NavigationBarUtil calls; the caller still
        // has to show and dismiss the dialog.
        Dialog loadingDialog = new CustomDialogShow(context,styleId);

        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layoutView);

        return loadingDialog;
    }
}
