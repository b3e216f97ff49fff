/*
 * Background task that posts one game event to mainURL, with gd inserted after the scheme, at
 * /gameEvent/ followed by the eventName value from the extra data map. It adds the access token to
 * that map, signs it with the headers from getHeaderParams and the app key, and returns the reply.
 * An empty or null URL, an empty map or any exception yields an empty string. No onPostExecute is
 * defined, so the result is discarded.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

class SubmitEventTask extends AsyncTask<MLUserExtraData, Void, String> {

  final MLSDK sdk;

  SubmitEventTask(MLSDK sdk) {
    this.sdk = sdk;
  }

  protected String doInBackground(MLUserExtraData... parameters) {
    try {
      String url = MLSDK.getInstance().getMainURL();
      if (url != null && !url.equals("")) {
        url = url.replace("://", "://gd");
        if (parameters[0].getMapUserExtraData() != null
            && parameters[0].getMapUserExtraData().size() > 0) {
          try {
            Map<String, String> maps = parameters[0].getMapUserExtraData();
            LogUtil.d("提交数据ing...." + maps.get("roleId"));
            String extraUrl = maps.get("eventName");
            maps.put("accessToken", MLSDK.getInstance().getAccessToken());
            Map headers = MLHttpUtils.getHeaderParams();
            headers.put("X-App-Sign", MLHttpUtils.Sign(maps, headers, MLSDK.getInstance().getAppKey()));
            return MLHttpUtils.sendPost(url + "/gameEvent/" + extraUrl, maps, headers);
          } catch (Exception e) {
            LogUtil.d("Exception:" + e.getMessage());
            return "";
          }
        }
      } else {
        Log.e(MLSDK.TAG, "url is null");
      }

      return "";
    } catch (Exception e) {
      return "";
    }
  }
}
