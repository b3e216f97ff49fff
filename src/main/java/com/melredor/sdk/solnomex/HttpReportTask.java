/*
 * Background POST of one game event: it copies the first map, adds the access token, signs the
 * body with the app key and posts it under the main URL, returning the response, or null on any
 * failure.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one report to the game event endpoint: the event named by "cmd" (e.g. paySuc), or the
 * heartbeat (Ping) when the map has no cmd. The caller's map is not changed.
 */
public class HttpReportTask extends AsyncTask<Map<String, String>, Void, String> {

	@Override
	public String doInBackground(Map<String, String>... maps) {
		try {
			String mHost = MLSDK.getInstance().getMainURL();
			// With no main URL configured nothing is sent and the result is null.
			if (mHost == null || mHost.length() == 0)
				return null;
			// Only the first map is read.
			Map<String, String> datamap = new HashMap<>(maps[0]);
			String cmd = datamap.get("cmd");
			datamap.put("accessToken", MLSDK.getInstance().getAccessToken());
			Map<String, String> headers = MLHttpUtils.getHeaderParams();
			// The signature is computed after accessToken is added, so it covers the token too.
			headers.put("X-App-Sign", MLHttpUtils.Sign(datamap, headers, MLSDK.getInstance().getAppKey()));
			// With host h and cmd paySuc the URL is h/gameEvent/paySuc; with cmd absent or empty
			// it is h/gameEvent/Ping.
			String result = MLHttpUtils.sendPost(mHost + "/gameEvent/" + (cmd == null || cmd.length() == 0 ? "Ping" : cmd), datamap, headers);
			Log.d("ManweiSDK", "report:" + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
