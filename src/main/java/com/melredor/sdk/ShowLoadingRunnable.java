package com.melredor.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

/**
 * Shows the verification loading dialog on the main thread. The dialog is created only once.
 */
class ShowLoadingRunnable implements Runnable {

  ShowLoadingRunnable(VerifyTask task) {
    this.verifyTask = task;
  }

  @Override
  public void run() {
    int resId;
    String loadingText;
    try {
      resId = ResourceHelper.getIdentifier(MLSDK.getAccountPrefs(this.verifyTask.sdk),
          "R.string.ml_login_verify");
      loadingText =
          MLSDK.getAccountPrefs(this.verifyTask.sdk).getResources().getString(resId);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      //如果读取不到资源，根据语言取默认值
      Configuration cf = MLSDK.getAccountPrefs(this.verifyTask.sdk).getResources()
          .getConfiguration();
      String language = cf.locale.getLanguage();
      Log.e("MLSDK", "language :" + language);

      loadingText = language.endsWith("en") ? "login_verify" : "登陆验证中";
    }

    if (!MLSDK.getInstance().getContext().isFinishing()) {
      // A dialog is created only when none exists, so repeated verifications reuse it.
      if (MLSDK.isRealNameShowing(this.verifyTask.sdk) == null) {

        MLSDK.setLoadingDialog(this.verifyTask.sdk,
            LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), loadingText));
      }

      // show() is called only when the dialog is hidden.
      if (!MLSDK.isRealNameShowing(this.verifyTask.sdk).isShowing()) {
        MLSDK.isRealNameShowing(this.verifyTask.sdk).show();
      }
    }
  }

  final VerifyTask verifyTask;
}
