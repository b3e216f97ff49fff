/*
 * Retry button handler that dismisses the dialog and starts init again on the ThreadManager
 * executor; any exception from starting it is logged, not rethrown.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

import com.melredor.sdk.log.LogUtil;

class InitRetryClickListener implements DialogInterface.OnClickListener {

  final MLSDK sdk;

  InitRetryClickListener(MLSDK sdk) {
    this.sdk = sdk;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    try {
      // A new InitTask is built on each click because an AsyncTask instance can execute only once.
      new InitTask(this.sdk).executeOnExecutor(com.melredor.sdk.utils.ThreadManager.getExecutor(), new Void[0]);
    } catch (Exception e) {
      LogUtil.d("init fail:" + e.getMessage());
    }
  }
}
