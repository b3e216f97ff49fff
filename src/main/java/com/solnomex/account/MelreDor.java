/*
 * Entry point for SDK login, built entirely on static state that is shared across calls. Login
 * stores the listener and the preferences, then either tries a silent login with a cached refresh
 * token or opens the login screen. The silent path shows a dialog for two seconds that the user
 * can tap to cancel. If it is left alone, it posts the refresh token to the AutoLogin endpoint,
 * reports the returned data to the listener and stores the new refresh token. When the request
 * fails, the code falls back to startActivity, which picks SmsLogin or Login from an SDK
 * parameter.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDor {
	/**
	 * Each Login call replaces it, and doAutoLogin's worker reads it after the request returns.
	 */
	private static OnLoginListener loginCallBack;
	private static Dialog loadingDialog;
	private static SharedPreferences preferences;
	/**
	 * autoLogin starts from the saved bAutoLogin flag. The worker sets it true and a tap on the
	 * dialog sets it false; after its pause the worker reads it to decide whether to go on.
	 */
	private static boolean autoLogin, autoLoginChecked;
	/**
	 * True once the request has started, so a late tap on the dialog no longer opens the login
	 * screen.
	 */
	private static boolean isAutoLogining;
	/**
	 * Time of the previous isFastClick call. It is 0 before the first call, so the first call
	 * never counts as fast.
	 */
	private static long lastClickTime;
	
	private static void doAutoLogin(final Activity hostActivity) {
		isAutoLogining = false;
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			public void run() {                     
				loadingDialog  = LoadingDialog.createLoadingDialog( hostActivity,            				        	
						hostActivity.getString( ResourceHelper.getIdentifier(hostActivity, "R.string.ml_tt_login_5")),
						hostActivity.getString( ResourceHelper.getIdentifier(hostActivity, "R.string.ml_tt_login_6")),
						new View.OnClickListener() {        		
		        	// A tap cancels the silent login. Clearing autoLogin stops the worker after
		        	// its pause, and the login screen opens only if the request has not begun.
		        	public void onClick(View v) {
		        		autoLogin = false;
		        		if(loadingDialog!=null&&loadingDialog.isShowing()){
		        			loadingDialog.dismiss();
		        		}	
	        			if(!isAutoLogining){
		                	// Makes the same screen choice as startActivity but without the
		                	// transition override.
		                	Intent intent;if("true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))){
        		            intent=new Intent(hostActivity,SmsLogin.class);
        			        }else{
        			    	intent=new Intent(hostActivity,Login.class);
        			        }	   
		               		hostActivity.startActivity(intent);
	        			}
		            }

		        });     
				loadingDialog.show();
				Thread t = new Thread() {
					public void run() {
						autoLogin = true;
						// The two seconds give the user time to tap the dialog before any request
						// is made.
						SystemClock.sleep(2000);  
						MLSDK.getInstance().runOnMainThread(new Runnable() {
							public void run() {
								if(loadingDialog!=null&&loadingDialog.isShowing()){
									loadingDialog.dismiss();
								}
							}
						});						
						if(autoLogin  ) {
							isAutoLogining = true;
							ThirdGetParamsTool paramsTool = ThirdGetParamsTool.getInstance();
							Map<String, String> postParams = new HashMap<String, String>();
							postParams.put("channelId", "" + paramsTool.getChannel_Id());
							// The refresh token is cached per channel, under the same key that
							// Login checked.
							postParams.put("refreshToken", MLSDK.getInstance().getCache("userInfo.refreshToken@" + paramsTool.getChannel_Id()));
							Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
							headerParams.put("X-App-Sign", MLHttpUtils.Sign(postParams, headerParams, MLSDK.getInstance().getAppKey()));
							if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/AutoLogin", postParams,headerParams)) {
								try {
									JSONObject j = new JSONObject(HttpProxy.getResult());
									int result = j.getInt("result");
									if ( result== 200 ) {
										// Only when a listener is registered does it receive the
										// data with loginType set to phone, and only then is that
										// type saved. The new refresh token and bAutoLogin are
										// saved either way.
										if(getLoginCallback()!=null){
											j.getJSONObject("data").put("loginType", "phone");
											getLoginCallback().onSuccess(j.getJSONObject("data"));
											Editor editor = preferences.edit();
								    editor.putString("loginType", "phone") ;

								    editor.commit();
										}	
										JSONObject data = j.getJSONObject("data");
										// Replaces the cached token, so the next silent login uses
										// the one just issued.
										MLSDK.getInstance().setCache("userInfo.refreshToken@" + ThirdGetParamsTool.getInstance().getChannel_Id(),
												data.getString("refreshToken"));
										Editor editor = preferences.edit();
										editor.putBoolean("bAutoLogin", true);
										editor.commit();
										
									}else {						
					                	// A result other than 200, a response that does not parse
					                	// as JSON and a failed post all fall back to the manual
					                	// login screen.
					                	startActivity(hostActivity);
									} 
								} catch (JSONException e) {	
					            	 startActivity(hostActivity);
								}
							}else{
				            	startActivity(hostActivity);
							}	
						}

					}
				};
				t.start();
			}	
		});		
	}
	
	public static OnLoginListener getLoginCallback() {
		if (loginCallBack == null)
			Log.e("MLSDK", "msg:" + "loginCallBack is null");
		return loginCallBack;
	}

	public static boolean isFastClick() {
	    long curTime = System.currentTimeMillis();
		boolean fastClick = false;
		// Example: calls at 5000 and 5600 ms differ by 600 < 1000, so the second is fast; a third
		// call at 6700 differs by 1100 and is not. The time is updated even on a fast call.
		fastClick = (curTime - lastClickTime < 1000);// 1000ms
		lastClickTime = curTime;
	    return fastClick;
	}
	
	public static void startActivity(Activity hostActivity) {
		// SmsLogin opens only when the SDK parameter equals the exact string "true"; any other
		// value opens Login.
		Intent intent; if("true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))){
            intent=new Intent(hostActivity,SmsLogin.class);

        }else{
	    	intent=new Intent(hostActivity,Login.class);

        }   
	    hostActivity.startActivity( intent);
	    hostActivity.overridePendingTransition(0, 0);
	}
	
	public static void Login(Activity hostActivity, OnLoginListener listener) {
		
		if (hostActivity == null) {
			Log.e("MLSDK", "MGame login activity is null");
			return;
		}	
		// Returns early when Login is already on top. isFastClick is consulted only otherwise, so
		// in that case it records no time.
		if (MLSDK.getInstance().isTopActivity("com.solnomex.account.Login") || isFastClick() ){
			Log.d("MLSDK", "Fast Click ..");
			return;
		}
		loginCallBack = listener;
		preferences = hostActivity.getSharedPreferences("AccountInfo",Context.MODE_PRIVATE);
		autoLogin = preferences.getBoolean("bAutoLogin", false);
		autoLoginChecked = preferences.getBoolean("flag2", false);
		String accountInfo = MLSDK.getInstance().getCache("userInfo.refreshToken@" + ThirdGetParamsTool.getInstance().getChannel_Id());
		// only whether a refresh token exists is logged, never the token itself
		Log.d("MLSDK", "c:" + ThirdGetParamsTool.getInstance().getChannel_Id() + ",a:" + !TextUtils.isEmpty(accountInfo));
		// A non-empty refresh token cached for this channel starts the silent login; otherwise the
		// login screen opens directly.
		if(!TextUtils.isEmpty(accountInfo)) {
			doAutoLogin(hostActivity);
		} else {
			startActivity(hostActivity);
		}	   
	}

}
