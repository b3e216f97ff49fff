/*
 * Background heartbeat that posts the current role's details to /gameEvent/Ping and passes the
 * reply to MLSDK.http_Ping on the main thread. When an ext SDK is present and a cached
 * ext_accessToken is non-empty, the URL, app key and token come from ThirdGetParamsTool. Otherwise
 * the SDK's own main URL, app key and access token are used. Missing user extra data, a null reply
 * or any exception yields an empty string.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

class PingTask extends AsyncTask<String, Void, String> {

  final MLSDK sdk;

  PingTask(MLSDK sdk) {
    this.sdk = sdk;
  }

  protected String doInBackground(String... parameters) {
    Log.d("MLSDK", " =================The Ping============ ");
    try {
      if (this.sdk.userExtraData == null) {
        return "";
      }

      String url = MLSDK.getInstance().getMainURL();
      Map headers = MLHttpUtils.getHeaderParams();
      Map maps = new HashMap();
      String appKey = MLSDK.getInstance().getAppKey();
      String extAccessToken = this.sdk.getCache("ext_accessToken");
      if (ThirdGetParamsTool.isContainExtSdk() && extAccessToken != null
          && extAccessToken.length() > 0) {
        url = ThirdGetParamsTool.getExtMainUrl();
        appKey = ThirdGetParamsTool.getExtAppkey();
        maps.put("accessToken", extAccessToken);
        Log.d(MLSDK.TAG, "ext_accessToken: present");
      } else {
        maps.put("accessToken", this.sdk.getAccessToken());
      }
      url = url.replace("://", "://gd");
      maps.put("roleId",
          this.sdk.userExtraData.getMapUserExtraData().get("roleId"));
      String age = this.sdk.getCache("age");
      // An empty cached age is sent as -1.
      maps.put("age", age.equals("") ? "-1" : age);
      maps.put("roleName",
          this.sdk.userExtraData.getMapUserExtraData().get("roleName"));
      maps.put("serverId",
          this.sdk.userExtraData.getMapUserExtraData().get("serverId"));
      maps.put("serverName",
          this.sdk.userExtraData.getMapUserExtraData().get("serverName"));
      String sign = MLHttpUtils.Sign(maps, headers, appKey);

      // The sign is stored after it is computed, so X-App-Sign itself is not among the headers
      // given to Sign.
      headers.put("X-App-Sign", sign);

      String ping = MLHttpUtils.sendPost(url + "/gameEvent/Ping", maps, headers);
      if (ping == null) {
        return "";
      }
      Log.d("MLSDK", " The Ping result is " + ping);
      return ping;
    } catch (Exception e) {
      return "";
    }
  }

  protected void onPostExecute(String result) {
    this.sdk.http_Ping(result);
  }
}
