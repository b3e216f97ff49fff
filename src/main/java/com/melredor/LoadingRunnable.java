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
            strLoadInf = MLOrderTask.getActivity(mLOrderTask).getResources().
                    getString(ResourceHelper.getIdentifier(MLOrderTask.getActivity(mLOrderTask), "R.string.ml_tt_gopay_loading"));

        } catch (Resources.NotFoundException notFoundException) {
            notFoundException.printStackTrace();
            if (MLOrderTask.getActivity(mLOrderTask).getResources().
                    getConfiguration().locale.getLanguage().endsWith("en")) {
                //英文
                strLoadInf = "loading";
            } else {
                //中文
                strLoadInf = "加载中";
            }
        }
        if (MLOrderTask.getLoadingDialog(mLOrderTask) == null) {
            MLOrderTask.setLoadingDialog(mLOrderTask, LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), strLoadInf));
        }

        if (MLOrderTask.getLoadingDialog(mLOrderTask) != null && !MLOrderTask.getLoadingDialog(mLOrderTask).isShowing()) {
            MLOrderTask.getLoadingDialog(mLOrderTask).show();
        }
    }

    final MLOrderTask mLOrderTask;
}
