/*
 * Shows the order task's loading dialog, creating it once with a localized label and reusing it on
 * later runs.
 */
package com.melredor;

import android.content.res.Resources;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class LoadingRunnable implements Runnable {
    LoadingRunnable(MLOrderTask mLOrderTask) {
        this.mLOrderTask = mLOrderTask;
    }

    @Override
    public final void run() {
        String strLoadInf = "";
        try {
            // The label comes from a string resource looked up by name; if that resource is
            // missing, the fallback is English when the locale's language code ends in en and
            // Chinese otherwise.
            strLoadInf = mLOrderTask.activity.getResources().
                    getString(ResourceHelper.getIdentifier(mLOrderTask.activity, "R.string.ml_tt_gopay_loading"));

        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
            if (mLOrderTask.activity.getResources().
                    getConfiguration().locale.getLanguage().endsWith("en")) {
                //英文
                strLoadInf = "loading";
            } else {
                //中文
                strLoadInf = "加载中";
            }
        }
        // The dialog is created only once per task, so repeated runs reuse it, and show is skipped
        // while it is already visible.
        if (mLOrderTask.loadingDialog == null) {
            mLOrderTask.loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), strLoadInf);
        }

        if (mLOrderTask.loadingDialog != null && !mLOrderTask.loadingDialog.isShowing()) {
            mLOrderTask.loadingDialog.show();
        }
    }

    final MLOrderTask mLOrderTask;
}
