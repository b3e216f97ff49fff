/*
 * UI side of the real-name request: it turns the codes passed to RealNameActivity.SendToHandler
 * into actions. Code 10 toasts obj, 11 replaces the loading dialog, 12 dismisses it, and 19 hands
 * the server reply to handleResponse; any other code is ignored.
 */
package com.melredor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class RealNameHandler extends Handler {
    RealNameHandler(RealNameActivity realNameActivity) {
        this.realNameActivity = realNameActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                // obj must be non-null for codes 10 and 19, because its toString is used as the
                // text.
                Toast.makeText(this.realNameActivity, message.obj.toString(), Toast.LENGTH_SHORT).show();
                return;
            case 11:
                // Any existing dialog is dismissed before a new one replaces it, and the label is
                // always the ml_RealNameActivity_4 string rather than message.obj.
                if (this.realNameActivity.loadingDialog != null) {
                    this.realNameActivity.loadingDialog.dismiss();
                }
                realNameActivity.loadingDialog = LoadingDialog.createLoadingDialog(realNameActivity, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_4")), null, null);
                this.realNameActivity.loadingDialog.show();
                return;
            case 12:
                if (this.realNameActivity.loadingDialog != null && this.realNameActivity.loadingDialog.isShowing()) {
                    this.realNameActivity.loadingDialog.dismiss();
                    return;
                }
                return;
            case 19:
                this.realNameActivity.handleResponse(message.obj.toString());
                return;
            default:
        }
    }

    final RealNameActivity realNameActivity;
}
