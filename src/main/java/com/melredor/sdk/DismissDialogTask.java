package com.melredor.sdk;

final class DismissDialogTask implements Runnable {
    final MLCoreV3Helper helper;

    DismissDialogTask(MLCoreV3Helper helper) {
        this.helper = helper;
    }

    public final void run() {
        if (MLCoreV3Helper.getLoadingDialog(this.helper) != null) {
            MLCoreV3Helper.getLoadingDialog(this.helper).dismiss();
            MLCoreV3Helper.getActivity(this.helper);
        }

    }
}
