/*
 * Background task that posts the SDK init request to mainURL + /v2/Init and hands the reply to the
 * manager's postInit on the main thread. The body holds only the channel id, and the headers carry
 * device and app details; both maps are signed with the app key through MLHttpUtils.Sign.
 * doInBackground returns "" when the main URL is empty and null when any step throws, and postInit
 * receives either value.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class InitTask extends AsyncTask<Void, Void, String> {

  final MLSDK sdk;

  InitTask(MLSDK sdk) {
    this.sdk = sdk;
  }

  protected String doInBackground(Void... voids) {
    try {
      String url = MLSDK.getInstance().getMainURL();
      if (url.equals("")) {
        Log.e("SDK : ", "url is null");
        return "";
      } else {
        Map maps = new HashMap();
        maps.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        Map headParam = new HashMap();
        // 渠道号末两位为33或海外渠道时上报广告ID，否则上报OAID
        String channelSuffix = Integer.toString(MLSDK.getInstance().getCurrChannel());
        // Keeps the last two digits of the channel id. For example, channel 10233 gives "33",
        // which selects the advertising ID. A one-digit channel makes substring throw, so the task
        // returns null.
        channelSuffix = channelSuffix.substring(channelSuffix.length() - 2, channelSuffix.length());
        int suffixNumber = Integer.valueOf(channelSuffix);
        if (suffixNumber == 33 || MLSDK.getInstance().isOverseasChannel()) {
          headParam.put("X-App-AdvId", this.sdk.getAdVertisingID(this.sdk.getContext()));
        } else {
          headParam.put("X-App-OAID", this.sdk.getOAID());
        }
        Log.d(MLSDK.TAG, "OAID:" + this.sdk.getOAID());
        headParam.put("X-App-AndroidId", MLSDKTools.getAndroidID(this.sdk.getContext()));
        headParam.put("X-App-MAC", MLSDKTools.getMac());
        headParam.put("X-App-DeviceId", this.sdk.getImei(this.sdk.getContext()));
        headParam.put("X-App-DeviceModel", Build.MODEL);
        headParam.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
        Log.d(MLSDK.TAG, "BID:" + this.sdk.getCurrChannelBid());
        headParam.put("X-App-OS", "Android");
        headParam.put("X-App-Vists", this.sdk.getVists() + "");
        headParam.put("X-App-OSVersion", Build.VERSION.RELEASE);
        headParam.put("X-App-NetType", MLSDKTools.GetNetworkType(this.sdk.getContext()));
        headParam.put("X-App-IMEI", this.sdk.getImei(this.sdk.getContext()));
        headParam.put("X-App-BId", MLSDKTools.getPackageName(this.sdk.getContext()));
        // lastSeenTime receives the time taken just before the request is built.
        this.sdk.lastSeenTime = System.currentTimeMillis();
        // This is a second currentTimeMillis call, so X-App-Time can be a few milliseconds later
        // than lastSeenTime.
        headParam.put("X-App-Time", Long.toString(System.currentTimeMillis()));
        // Sign receives the header map as filled so far, so a header added after this line is not
        // among what it is given.
        headParam.put("X-App-Sign", MLHttpUtils.Sign(maps, headParam, MLSDK.getInstance().getAppKey()));
        String result = MLHttpUtils.sendPost(url + "/v2/Init", maps, headParam);
        Log.d(MLSDK.TAG, result);
        return result;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  protected void onPostExecute(String result) {
    this.sdk.getManager().postInit(result);
  }
}
