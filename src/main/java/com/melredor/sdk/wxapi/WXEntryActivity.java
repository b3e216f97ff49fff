/*
 * Receives WeChat OpenSDK results for an authorization login. Each delivered intent, from onCreate
 * or onNewIntent, is handed to an IWXAPI built from the SDK's configured app id, which calls back
 * onResp. A successful SendAuth response is passed as a JSON object to the MelreDor login
 * callback. The login type is then saved to the AccountInfo preferences and the Login screen is
 * closed; other results only log or show a tip. The activity finishes after every response.
 */
package com.melredor.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solnomex.account.Login;
import com.solnomex.account.MelreDor;
import com.melredor.sdk.MLSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String TAG = "WXEntryActivity";
	public IWXAPI api;
	public String appId;
	public SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
		// The true argument asks the SDK to check the app signature.
		api = WXAPIFactory.createWXAPI(this, appId, true);
		preferences = getSharedPreferences("AccountInfo",Activity.MODE_PRIVATE);
		try {
			Intent intent = getIntent();
			api.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivered intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "code:" + resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only auth responses carry a code; any other successful response skips straight to
			// finish.
			if (resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) resp).code; //即为所需的code
				try {
					// With no callback registered the code is dropped and nothing is saved.
					if(MelreDor.getLoginCallback()!=null) {
						JSONObject data=new JSONObject();
						data.put("solnomex","wechat");
						data.put("loginType", "weixin");
						data.put("code", code);
						MelreDor.getLoginCallback().onSuccess(data);
						preferences.edit().putString("loginType","weixin").commit();
						if (null!=Login.act&&!Login.act.isFinishing()){
							Login.act.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MLSDK.getInstance().showTips("wx ERR_AUTH_DENIED");
			Log.d(TAG, "wx ERR_AUTH_DENIED");
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			MLSDK.getInstance().showTips("wx ERR_UNSUPPORT");
			Log.d(TAG, "wx ERR_UNSUPPORT");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.d(TAG, "wx ERR_USER_CANCEL");
			break;
		default:
			Log.d(TAG, "wx ERR_unknow");
			MLSDK.getInstance().showTips("wx ERR_unknow");
			break;
		}
		// Runs for every result code, since the activity sets no content of its own.
		finish();
	}


}
