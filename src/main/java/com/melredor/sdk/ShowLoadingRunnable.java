/*
 * Main-thread step that shows a login-verify loading dialog before verification starts. The text
 * comes from the ml_login_verify string resource. When that resource is missing, a fixed English
 * or Chinese string is chosen by locale. The dialog is created once and stored on the SDK, so that
 * VerifyTask can later dismiss the same instance.
 */
package com.melredor.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

class ShowLoadingRunnable implements Runnable {

  ShowLoadingRunnable(VerifyTask task) {
    this.verifyTask = task;
  }

  @Override
  public void run() {
    int resId;
    String loadingText;
    try {
      resId = ResourceHelper.getIdentifier(this.verifyTask.sdk.getContext(),
          "R.string.ml_login_verify");
      loadingText =
          this.verifyTask.sdk.getContext().getResources().getString(resId);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      //如果读取不到资源，根据语言取默认值
      Configuration cf = this.verifyTask.sdk.getContext().getResources()
          .getConfiguration();
      String language = cf.locale.getLanguage();
      Log.e("MLSDK", "language :" + language);

      // Only a language code ending in en gets the English text; every other locale gets the
      // Chinese text.
      loadingText = language.endsWith("en") ? "login_verify" : "登陆验证中";
    }

    if (!MLSDK.getInstance().getContext().isFinishing()) {
      if (this.verifyTask.sdk.loadingDialog == null) {

        this.verifyTask.sdk.loadingDialog =
            LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), loadingText);
      }

      if (!this.verifyTask.sdk.loadingDialog.isShowing()) {
        this.verifyTask.sdk.loadingDialog.show();
      }
    }
  }

  final VerifyTask verifyTask;
}
