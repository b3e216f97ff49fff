/*
 * Background POST of one channel log event to main URL + /gameEvent/ + the eventName param, signed
 * with the app key over the params and headers.
 */
package com.melredor.sdk.solnomex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one channel log event (params "eventName": logPay or logRegister) to the game event
 * endpoint.
 */
public class LogTask extends AsyncTask<Void, Void, String> {
	private Map<String, String> params;

	public LogTask(Context context, Map<String, String> params) {
		// Copying at construction keeps later changes by the caller out of the request; the
		// Context is not kept.
		this.params = new HashMap<>(params);
	}

	@Override
	public String doInBackground(Void... voids) {
		try {
			String mHost = MLSDK.getInstance().getMainURL();
			if (mHost == null || mHost.length() == 0)
				return null;
			Map<String, String> headers = MLHttpUtils.getHeaderParams();
			// The signature covers the params exactly as they are posted.
			headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
			String result = MLHttpUtils.sendPost(mHost + "/gameEvent/" + params.get("eventName"), params, headers);
			Log.d("ManweiSDK", "log " + params.get("eventName") + ":" + result);
			// Returns the response body; null when the host is missing or any step throws.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
