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
                Toast.makeText(this.realNameActivity, message.obj.toString(), 0).show();
                return;
            case 11:
                if (RealNameActivity.getLoadingDialog(this.realNameActivity) != null) {
                    RealNameActivity.getLoadingDialog(this.realNameActivity).dismiss();
                }
                RealNameActivity realNameActivity = this.realNameActivity;
                RealNameActivity.setLoadingDialog(realNameActivity, LoadingDialog.createLoadingDialog(realNameActivity, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_4")), null, null));
                RealNameActivity.getLoadingDialog(this.realNameActivity).show();
                return;
            case 12:
                if (RealNameActivity.getLoadingDialog(this.realNameActivity) != null && RealNameActivity.getLoadingDialog(this.realNameActivity).isShowing()) {
                    RealNameActivity.getLoadingDialog(this.realNameActivity).dismiss();
                    return;
                }
                return;
            case 19:
                RealNameActivity.handleResponse(this.realNameActivity, message.obj.toString());
                return;
            default:
        }
    }

    final RealNameActivity realNameActivity;
}
