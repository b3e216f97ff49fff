/*
 * Login verification task. onPreExecute posts ShowLoadingRunnable to the main thread, and
 * doInBackground calls MelreDorVerify.auth with the first map argument. onPostExecute dismisses
 * the shared loading dialog if it is showing and the activity is not finishing, then passes the
 * token to onAuthResult.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

class VerifyTask extends AsyncTask<Map, Void, MelreDorToken> {

  final MLSDK sdk;

  VerifyTask(MLSDK sdk) {
    this.sdk = sdk;
  }

  protected MelreDorToken doInBackground(Map... parameters) {
    return MelreDorVerify.auth(parameters[0]);
  }

  protected void onPostExecute(MelreDorToken token) {

    if (!MLSDK.getInstance().getContext().isFinishing()
        && this.sdk.loadingDialog != null
        && this.sdk.loadingDialog.isShowing()) {
      this.sdk.loadingDialog.dismiss();
    }

    // The token is passed to onAuthResult whether or not a dialog was dismissed.
    this.sdk.onAuthResult(token);
  }

  protected void onPreExecute() {
    MLSDK.getInstance().runOnMainThread(new ShowLoadingRunnable(this));
  }
}
