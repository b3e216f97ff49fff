/*
 * Routes calls from the game page to the SDK's user and pay singletons, and routes the SDK's
 * listener callbacks back to the page through JSBridge. The constructor stores the instance for
 * inst() and registers it as the SDK listener, so it must run before inst() is used or any
 * callback is expected. Calls from the page parse their JSON on the calling thread and post only
 * the SDK call to the UI thread. Callbacks that reach the page are posted to the UI thread the
 * same way. A successful init result creates the activity's web view once.
 */
package qyhx;

import android.graphics.Bitmap;
import android.util.Log;

import com.melredor.MelreDorPay;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * Joins the game page (JSBridge) to the SDK. JS calls arrive off the UI thread, so each call runs
 * on it.
 */
public class SdkUtil implements MelreDorListener {

	/**
	 * Set by the most recent constructor: null until one runs, and replaced if a second SdkUtil is
	 * made.
	 */
	private static SdkUtil _inst;
	private MainActivity _activity;
	/**
	 * Read and written only inside the runnable that onInitResult posts to the UI thread, so a
	 * repeated "ok" init result cannot create a second web view.
	 */
	private boolean _webViewCreated;

	public SdkUtil(MainActivity activity)
	{
		_activity = activity;
		_inst = this;
		// Registered after both fields are set, so any listener callback already finds _activity
		// and inst() in place.
		MLSDK.getInstance().setSDKListener(this);
	}

	public static SdkUtil inst()
	{
		return _inst;
	}

	public void login()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMLUser.getInstance().login();
			}
		});
	}

	public void logout()
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMLUser.getInstance().logout();
			}
		});
	}

	public void pay(String json)
	{
		try {
			JSONObject payJson = new JSONObject(json);
			final MLPayParams params = new MLPayParams();
			// Copies only those public fields of MLPayParams whose names appear as JSON keys. int
			// fields are read with getInt and every other field with getString, so any non-int
			// field must be a String. For example, a "price" key in the test order goes through
			// getInt only if its field is declared int.
			for (Field field : MLPayParams.class.getFields()) {
				if (payJson.has(field.getName())) {
					field.set(params, field.getType() == int.class ? payJson.getInt(field.getName()) : payJson.getString(field.getName()));
				}
			}
			// Reached only if every field was copied; a parse or set error is logged and no pay
			// call is posted.
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MelreDorPay.getInstance().pay(_activity, params);
				}
			});
		} catch (Exception e) {
			Log.e("QYHX", "pay: " + e);
		}
	}

	public void submitExtraData(String json)
	{
		try {
			JSONObject extraJson = new JSONObject(json);
			final MLUserExtraData data = new MLUserExtraData();
			// Every value is read with getString and stored as a string parameter under its own
			// key; an empty object posts data with no parameters.
			for (Iterator<String> keys = extraJson.keys(); keys.hasNext(); ) {
				String key = keys.next();
				data.setParam(key, extraJson.getString(key));
			}
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UMLUser.getInstance().submitExtraData(data);
				}
			});
		} catch (Exception e) {
			Log.e("QYHX", "submitExtraData: " + e);
		}
	}

	public void exit()
	{
		// Unlike the other page calls, this runs on the calling thread. It falls back to the
		// activity's own exit prompt when the user plugin does not report support for "exit".
		if (UMLUser.getInstance().isSupport("exit")) {
			UMLUser.getInstance().exit();
		} else {
			_activity.alertExit();
		}
	}

	@Override
	public void onInitResult(MLInitResult result) {
		Log.i("QYHX", "onInitResult: " + result.getExtension());
		// Any extension other than exactly "ok", null included, returns here and leaves the page
		// uncreated.
		if (!"ok".equals(result.getExtension())) {
			return;
		}
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!_webViewCreated) {
					_webViewCreated = true;
					_activity.createWebView();
				}
			}
		});
	}

	@Override
	public void onAuthResult(MelreDorToken token) {
		// A failed token sends nothing, so the page gets no loginBack for it.
		if (!token.isSuc()) {
			return;
		}
		try {
			// The keys are the names that loginBack hands to the page; a put error is logged and
			// the callback is skipped.
			final JSONObject loginData = new JSONObject();
			loginData.put("userID", token.getUserID());
			loginData.put("sdkUserID", token.getSdkUserID());
			loginData.put("token", token.getToken());
			loginData.put("extension", token.getExtension());
			loginData.put("realNameFlag", token.getRealNameFlag());
			loginData.put("guestFlag", token.getGuestFlag());
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSBridge.inst().loginBack(loginData);
				}
			});
		} catch (Exception e) {
			Log.e("QYHX", "onAuthResult: " + e);
		}
	}

	@Override
	public void onLogout() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSBridge.inst().loginOutBack();
			}
		});
	}

	@Override
	public void onResult(int code, String msg) {
		Log.i("QYHX", "onResult " + code + ": " + msg);
	}

	/**
	 * None of the remaining callbacks is acted on, and onBitmap answers null.
	 */
	@Override
	public void onSwitchAccount() {
	}

	@Override
	public void onSwitchAccount(Map<String, String> data) {
	}

	@Override
	public void onCustomData(String data) {
	}

	@Override
	public void onPayResult(MLPayResult result) {
	}

	@Override
	public void onScreenCapturer(IScreenCapturerCallBack callBack) {
	}

	@Override
	public Bitmap onBitmap() {
		return null;
	}

	@Override
	public void onLoginResult(Map<String, String> data) {
	}
}
