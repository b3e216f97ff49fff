/*
 * Runs the account login screen: it restores saved and encrypted credentials, may auto-login after
 * a short cancellable delay, and offers password login along with third-party sign-in buttons.
 * Password logins run on a worker thread that builds a signed request, posts it, and reports back
 * through the main-looper handler with message codes 10 (toast), 11 (show loading), 13 (handle the
 * response in LoginFinish) and 12 (dismiss loading). Checkbox state is kept in the "AccountInfo"
 * preferences as flag1, flag2 and flag3, and the click handlers rewrite those flags as the user
 * toggles them. onCreate must find and bind the views before initLocalData runs, because
 * initLocalData writes to those views. WeChat sign-in sends an authorization request to the app
 * when registerApp succeeded; otherwise it uses the QR-code flow in ConnectWechat, wxInit and
 * oauthListener.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.AESEncode;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.utils.DouYinInvokeUtils;
import com.melredor.sdk.utils.HykbInvokeUtils;
import com.melredor.sdk.utils.KuaiShouInvokeUtils;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceDialogCallback;

public class Login extends MLBaseActivity {
	public EditText usernameEdit;
	public EditText passwordEdit;
	public Button rememberCheck;
	public Button autoLoginCheck;
	public Button loginButton;
	public Button forgetPasswordButton;
	public Button modifyPasswordButton;
	public TextView registerText;
	public LinearLayout serviceLayout;
	public Button serviceCheckButton;
	public TextView serviceText;
	public TextView privacyText;

	public Button userServiceButton;
	public Button wxLoginButton;
	public Button dyLoginButton;
	public Button ksLoginButton;
	public Button hykbLoginButton;

	/**
	 * Mirrors preference flag1; turning it off also clears auto-login in the click handler.
	 */
	public boolean rememberPassword;
	/**
	 * Mirrors preference flag2; turning it on also forces rememberPassword on.
	 */
	public boolean autoLoginChecked;
	/**
	 * Mirrors preference flag3. It is set from the agreement checkbox or from accepting the
	 * service dialog.
	 */
	public boolean serviceAgreed = false;
	/**
	 * Read from the "showServiceView" preference, default true; while true, every login action is
	 * blocked until serviceAgreed is set.
	 */
	public boolean showServiceView;

	public SharedPreferences preferences;
	public String username;
	public String password;
	/**
	 * Reset to true on each creation and cleared only by the cancel button of the auto-login
	 * dialog; autoLogin checks it both before it is scheduled and again on its worker thread.
	 */
	public boolean autoLoginEnabled;
	public Dialog loadingDialog;

	public String hykbGameId;
	/**
	 * Passed to HykbInvokeUtils.init; it stays 0 unless the SDK params contain "orientation".
	 */
	public int orientationValue = 0;

	/**
	 * Bound to the main looper so worker threads can reach the UI through it. Messages arrive in
	 * send order, so in doLogin the dismiss (12) always follows the result handling (13) or the
	 * error toast (10). Codes 10 and 13 call toString on obj, so they must carry a non-null
	 * string.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					Toast.makeText(Login.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 11:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// act is static and assigned in onCreate; the check keeps a new dialog from
					// being shown on a screen that is already finishing.
					if (act != null && !act.isFinishing()) {
						loadingDialog = LoadingDialog.createLoadingDialog(Login.this, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_1")), null, null);
						loadingDialog.show();
					}
					break;
				case 12:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case 13:
					LoginFinish(msg.obj.toString());
					break;
			}
		}
	};
	/**
	 * One listener serves every bound view and dispatches on the view id. The branches before
	 * dyLoginButton call getId() on their views with no null check, so those views must exist in
	 * the layout.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turning remember-password off also unchecks auto-login, because auto-login needs the
			// stored password; each flag is committed right away.
			if (v.getId() == rememberCheck.getId()) {
				try {
					if (rememberPassword == true) {
						rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
						autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
						rememberPassword = false;
						autoLoginChecked = false;
						preferences.edit().putBoolean("flag1", false).commit();
						preferences.edit().putBoolean("flag2", false).commit();
					} else {
						rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
						rememberPassword = true;
						preferences.edit().putBoolean("flag1", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (v.getId() == autoLoginCheck.getId()) {
				// Turning auto-login off leaves remember-password as it is. Turning it on checks
				// both boxes and commits flag1 and flag2 as true.
				try {
					if (autoLoginChecked == true) {
						autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
						autoLoginChecked = false;
						preferences.edit().putBoolean("flag2", false).commit();
					} else {
						rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
						autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
						rememberPassword = true;
						autoLoginChecked = true;
						preferences.edit().putBoolean("flag1", true).commit();
						preferences.edit().putBoolean("flag2", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == loginButton.getId()) {
				// When the agreement is required but not given, only the dialog is shown. An "ok"
				// result records the agreement but does not retry the login, so the user must tap
				// again. The WeChat, dy, ks and hykb branches use the same gate.
				if (showServiceView && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new ServiceDialogCallback() {
						@Override
						public void onFinish(String result) {
							if (result.equals("ok")) {
								serviceAgreed = true;
								preferences.edit().putBoolean("flag3", true).commit();
								serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				if (MLSdkUtils.isFastClick()) {
					return;
				}

				// getText().toString() never returns null, so the checks below in effect only
				// catch empty input; for example "  " trims to "" and shows the ml_tt_login_2
				// toast.
				username = usernameEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				if (username == null || "".equals(username)) {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_2")));
					return;
				}
				if (password == null || "".equals(password)) {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_3")));
					return;
				}
				doLogin(username, password);
			} else if (v.getId() == registerText.getId()) {
				// When the SDK param "zhuanduanbao" is "true", the link opens SmsLogin and closes
				// this screen instead of going to registration.
				if ("true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))) {
					registerText.setText("短信登录");
					Intent intent = new Intent(Login.this, SmsLogin.class);
					startActivity(intent);
					Login.this.overridePendingTransition(0, 0);

					Login.this.finish();
					return;
				}
				Intent intent;
				// The cached "litmitFastRegister" value "true" selects AccountRegist; any other
				// value, including a missing one, selects GeneralRegist.
				if ("true".equals(MLSDK.getInstance().getCache("litmitFastRegister"))) {
					intent = new Intent(Login.this, AccountRegist.class);
				} else {
					intent = new Intent(Login.this, GeneralRegist.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Login.this.finish();
				Login.this.overridePendingTransition(0, 0);
			} else if (v.getId() == forgetPasswordButton.getId()) {
				Intent intent = new Intent(Login.this, FindPassword.class);
				// Request code 1 is not checked later; onActivityResult reacts only to result code
				// 15.
				Login.this.startActivityForResult(intent, 1);
			} else if (v.getId() == modifyPasswordButton.getId()) {
				Intent intent = new Intent(Login.this, MotifyPassword.class);
				Login.this.startActivityForResult(intent, 1);
			} else if (v.getId() == userServiceButton.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);

				Login.this.startActivity(intent);
				Login.this.overridePendingTransition(0, 0);
			} else if (v.getId() == wxLoginButton.getId()) {
				if (showServiceView && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new ServiceDialogCallback() {
						@Override
						public void onFinish(String result) {
							if (result.equals("ok")) {
								serviceAgreed = true;
								preferences.edit().putBoolean("flag3", true).commit();
								serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				Log.d(logTag, "微信登录选择");
				// wxRegistered comes from registerApp in onCreate. When it is false the QR-code
				// flow is used; when it is true an authorization request is sent to the app. When
				// no id is configured, onCreate also hides this button.
				if (APP_ID != null) {
					if (!wxRegistered) {
						Log.d(logTag, "微信登录扫码");
						ConnectWechat();

					} else {
						Log.d(logTag, "拉起微信登录授权");
						toWXLogin();
					}

				} else {
					Toast.makeText(Login.this, "请检查微信appid是否正确", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == serviceText.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);

				intent.putExtra("from", "service");
				startActivity(intent);
				Login.this.overridePendingTransition(0, 0);
			} else if (v.getId() == privacyText.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);

				intent.putExtra("from", "privacy");
				startActivity(intent);
				Login.this.overridePendingTransition(0, 0);
			} else if (v.getId() == serviceCheckButton.getId()) {
				try {
					// Toggles the agreement and persists it as flag3, so the choice survives the
					// next launch.
					if (serviceAgreed == true) {
						serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));

						serviceAgreed = false;
						preferences.edit().putBoolean("flag3", false).commit();
					} else {
						serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));

						serviceAgreed = true;
						preferences.edit().putBoolean("flag3", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dyLoginButton != null && v.getId() == dyLoginButton.getId()) {
				Log.d("DouYinLogin", "login start...");
				if (showServiceView && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new ServiceDialogCallback() {
						@Override
						public void onFinish(String result) {
							if (result.equals("ok")) {
								serviceAgreed = true;
								preferences.edit().putBoolean("flag3", true).commit();
								serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				DouYinInvokeUtils.login(Login.this);
			} else if (ksLoginButton != null && v.getId() == ksLoginButton.getId()) {
				Log.d("KSLogin", "login start...");
				if (showServiceView && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new ServiceDialogCallback() {
						@Override
						public void onFinish(String result) {
							if (result.equals("ok")) {
								serviceAgreed = true;
								preferences.edit().putBoolean("flag3", true).commit();
								serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}

				KuaiShouInvokeUtils.login(Login.this);
			} else if (hykbLoginButton != null && v.getId() == hykbLoginButton.getId()) {
				if (showServiceView && !serviceAgreed) {
					MLSdkUtils.serviceDialog(Login.this, new ServiceDialogCallback() {
						@Override
						public void onFinish(String result) {
							if (result.equals("ok")) {
								serviceAgreed = true;
								preferences.edit().putBoolean("flag3", true).commit();
								serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}

				HykbInvokeUtils.login(Login.this);
			}
		}
	};
	/**
	 * Swaps backgrounds to show a pressed state. Returning false leaves the event unconsumed, so
	 * the click listener still receives the tap.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == loginButton.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_1"));
				}
			} else if ((v.getId() == modifyPasswordButton.getId()) || (v.getId() == registerText.getId())) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_change_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_change_1"));
				}
			}
			return false;
		}
	};

	public static final String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";
	/**
	 * Static reference to the most recently created instance; the handler and the WeChat success
	 * path use it to check for or trigger finishing.
	 */
	public static Activity act;

	/**
	 * Parses the server reply, in which "result" 200 means success. On success, onSuccess gets the
	 * "data" object, and a non-empty refreshToken is cached under "userInfo.refreshToken@" plus
	 * channelId (channelId 5 gives "userInfo.refreshToken@5"); both steps happen only when a login
	 * callback is registered. Any other code goes to onFailure with that code and a toast of
	 * "msg". A JSONException is only printed, so the screen stays open with no message.
	 */
	private void LoginFinish(String result) {
		try {
			JSONObject mObject = new JSONObject(result);
			int code = mObject.getInt("result");
			if (code == 200) {
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onSuccess(mObject.getJSONObject("data"));
					String refreshToken = mObject.getJSONObject("data").optString("refreshToken");
					Log.d("MLSDK", "MLRefreshToken2222:" + refreshToken);
					if (!StringUtils.isNullorEmpty(refreshToken)) {
						MLSDK.getInstance().setCache("userInfo.refreshToken@" + channelId, refreshToken);
					}
				}

				if (rememberPassword) {
					// Credentials are read from the edit fields at handling time rather than from
					// doLogin's arguments; the registration paths fill these fields just before
					// calling here.
					String temp_username = usernameEdit.getText().toString().trim();
					String temp_password = passwordEdit.getText().toString().trim();

					preferences.edit().putString("username", aes(temp_username)).commit();
					preferences.edit().putString("password", aes(temp_password)).commit();
				} else {
					// Only the password is cleared; the encrypted username stays, so it is still
					// prefilled on the next launch.
					preferences.edit().putString("password", "").commit();
				}

				Login.this.finish();

			} else {
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onFailure(code);
				}
				SendToHandler(10, mObject.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * handler发送消息
	 */
	private void SendToHandler(int what, String obj) {
		// obj is null for code 12, which the handler never reads; the null check on handler skips
		// the send when there is no handler.
		Message mesg = new Message();
		mesg.what = what;
		mesg.obj = obj;
		if(handler != null) {
			handler.sendMessage(mesg);
		}
	}

	/**
	 * Returns "" when encryption throws, and that empty string is what then gets stored.
	 */
	private String aes(String usertext) {
		String encrypted = "";

		try {
			AESEncode aes = new AESEncode();
			encrypted = aes.encrypt(usertext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return encrypted;
	}

	/**
	 * Returns "" when decryption throws, so an unreadable stored value leaves the fields blank
	 * and, through the emptiness check, prevents auto-login.
	 */
	private String dec(String usertext) {
		String decrypted = "";
		try {
			AESEncode aes = new AESEncode();
			decrypted = aes.decrypt(usertext);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * flag1 is remember-password and flag2 is auto-login; both default to true on first run.
	 * flag3 is the agreement as the user last ticked or accepted it, false until then; auto-login
	 * runs only with it.
	 */
	private void initLocalData() {
		// MODE_PRIVATE keeps the file to this app; every flag and both encrypted credentials live
		// in it.
		preferences = this.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);

		rememberPassword = preferences.getBoolean("flag1", true);
		autoLoginChecked = preferences.getBoolean("flag2", true);
		serviceAgreed = preferences.getBoolean("flag3", false);
		showServiceView = preferences.getBoolean("showServiceView", true);

		if ("true".equals(MLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))) {
			registerText.setText("短信登录");
		}

		if (serviceAgreed) {
			serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
		} else {
			serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
		}

		// The username is always prefilled; the password is shown only when remember-password is
		// set.
		username = dec(preferences.getString("username", "").trim());
		password = dec(preferences.getString("password", "").trim());
		usernameEdit.setText(username);

		this.autoLoginEnabled = true;

		if (rememberPassword) {
			rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
			passwordEdit.setText(password);
			if (autoLoginChecked) {
				autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
				// Auto-login is prepared only when both decrypted values are non-empty. The
				// dialog's cancel button disables this attempt and commits flag2 as false, which
				// also stops future auto-logins.
				if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
					loadingDialog = LoadingDialog.createLoadingDialog(Login.this, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_5")),
							getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_6")), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									autoLoginEnabled = false;
									preferences.edit().putBoolean("flag2", false).commit();
									autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}

								}
							});
					// Without the agreement the dialog is built but never shown, and no login is
					// scheduled.
					if (serviceAgreed) {

						loadingDialog.show();

						// Created on the main thread during onCreate, so this Handler uses the
						// main looper. The 1500 ms delay is the window in which the user can press
						// cancel.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// Not once the screen has finished, e.g. logged in by a registration.
								if (autoLoginEnabled && !isFinishing()) {
									autoLogin();
								}
							}
						}, 1500); // 1500ms
					} else {
						return;
					}

				}

			} else {
				autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
			}

		} else {
			rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
			autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
		}
	}

	/**
	 * Views are looked up by resource name through ResourceHelper. Both checkboxes start as
	 * checked here, and initLocalData then sets them from the stored flags.
	 */
	private void initLoginView() throws Exception {
		usernameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.edt_general_name"));
		passwordEdit = (EditText) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.edt_psw"));
		rememberCheck = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_select1"));
		autoLoginCheck = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_select2"));
		rememberCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
		autoLoginCheck.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_2"));
		loginButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_login"));
		registerText = (TextView) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_toregist"));
		forgetPasswordButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_forgetmm"));
		modifyPasswordButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_modify_pw"));
		userServiceButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_user_service"));
		wxLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_wx_login"));
		dyLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_dy_login"));
		ksLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_ks_login"));
		serviceLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.ml_login_layout_service"));
		serviceCheckButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.ml_login_btn_sel_service"));
		serviceText = (TextView) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.ml_login_btn_sel_service_fw"));
		privacyText = (TextView) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.ml_login_btn_sel_service_pra"));
		hykbLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_hykb_login"));

	}

	/**
	 * The touch listener goes only to the three views that touchListener handles.
	 */
	private void BindEvent() {
		rememberCheck.setOnClickListener(clickListener);
		autoLoginCheck.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		registerText.setOnClickListener(clickListener);
		forgetPasswordButton.setOnClickListener(clickListener);
		modifyPasswordButton.setOnClickListener(clickListener);
		userServiceButton.setOnClickListener(clickListener);
		wxLoginButton.setOnClickListener(clickListener);
		if (dyLoginButton != null) {
			dyLoginButton.setOnClickListener(clickListener);
		}
		if (ksLoginButton != null) {
			ksLoginButton.setOnClickListener(clickListener);
		}
		if (hykbLoginButton != null) {
			hykbLoginButton.setOnClickListener(clickListener);
		}

		serviceText.setOnClickListener(clickListener);
		privacyText.setOnClickListener(clickListener);
		serviceCheckButton.setOnClickListener(clickListener);

		modifyPasswordButton.setOnTouchListener(touchListener);
		registerText.setOnTouchListener(touchListener);
		loginButton.setOnTouchListener(touchListener);
	}

	/**
	 * Set in onCreate. It is sent as a form field and used as the suffix of the cache keys
	 * "publicKey@", "appKey@", "mainHost@" and "userInfo.refreshToken@".
	 */
	public int channelId;

	static {
		System.loadLibrary("MLFunc");
	}

	/**
	 * Filled by ConnectWechat from the server's "noncestr", "timestamp" and "sig" fields and
	 * handed to diffDevOAuth.auth.
	 */
	public String nonceStr;
	public String timestamp;
	public String signature;

	/**
	 * Runs on a new thread because the POST blocks. The password is RSA-encrypted with the public
	 * key cached for this channel. X-App-Sign is computed from the finished params and headers
	 * with the cached appKey, so every parameter must be added before the signing call.
	 */
	private void doLogin(final String userName, final String password) {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", "" + channelId);
				params.put("userName", userName);
				params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getCache("publicKey@" + channelId), "utf-8"));

				Map<String, String> headers = MLHttpUtils.getHeaderParams();
				headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getCache("appKey@" + channelId)));
				SendToHandler(11, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_1")));
				// A true return means a reply was received, and its body is read with
				// HttpProxy.getResult(). A false return reports -1 to onFailure and shows
				// ml_tt_login_7. Message 12 is sent on both paths.
				boolean stats = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headers);
				if (stats) {
					SendToHandler(13, HttpProxy.getResult());
				} else {
					if (MelreDor.getLoginCallback() != null) {
						MelreDor.getLoginCallback().onFailure(-1);
					}

					SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_7")));
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	/**
	 * Same request as doLogin, but it uses the username and password decrypted in initLocalData.
	 * It checks autoLoginEnabled again on the worker thread, so a cancel that arrives after
	 * scheduling but before this point still stops it.
	 */
	private void autoLogin() {
		new Thread() {
			public void run() {
				if (autoLoginEnabled) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("channelId", "" + channelId);
					params.put("userName", username);
					params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getCache("publicKey@" + channelId), "utf-8"));

					Map<String, String> headers = MLHttpUtils.getHeaderParams();
					headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getCache("appKey@" + channelId)));
					SendToHandler(11, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_1")));
					boolean stats = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headers);
					if (stats) {
						SendToHandler(13, HttpProxy.getResult());
					} else {
						if (MelreDor.getLoginCallback() != null) {
							MelreDor.getLoginCallback().onFailure(-1);
						}

						SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_7")));
					}
					SendToHandler(12, null);
				}
			}
		}.start();
	}

	private String urlEncode(String value, String code) {
		try {
			return URLEncoder.encode(value, code);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public String logTag = "MLSDK_LOGIN";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the screen from being closed with back; it closes only by
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 15 carries "regSucc" (a login reply in the form LoginFinish expects),
		// "username" and "password"; data must be non-null in that case. The fields are filled
		// first so that LoginFinish can store them when remember-password is on.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 15) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("regSucc");
			usernameEdit.setText(bundle.getString("username"));
			passwordEdit.setText(bundle.getString("password"));
			LoginFinish(result);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_4")));
		}
	}

	/**
	 * Handles the same data from the launching intent. Because it runs after initLocalData, the
	 * intent's credentials replace the ones restored from preferences.
	 */
	private void fromRegdata(Bundle savedInstanceState) {
		Intent intent = getIntent();

		if (intent.getStringExtra("regSucc") != null) {
			String result = intent.getStringExtra("regSucc");
			usernameEdit.setText(intent.getStringExtra("username"));
			passwordEdit.setText(intent.getStringExtra("password"));
			LoginFinish(result);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_4")));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: content view, then act and channelId, then views and listeners, then
		// stored state, then registration data, and last the third-party login setup.
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		act = this;
		channelId = ThirdGetParamsTool.getInstance().getChannel_Id();

		try {
			initLoginView();
			BindEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLocalData();
		fromRegdata(savedInstanceState);


		MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
		// APP_ID is static and is overwritten on every creation. The button is shown only for a
		// non-empty id, and registerApp's result decides which WeChat flow a tap uses.
		APP_ID = sdkParams.getString("weixin_AppId");
		if (APP_ID != null && APP_ID.length() > 0) {
			wxLoginButton.setVisibility(View.VISIBLE);
			wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
			wxRegistered = wxApi.registerApp(APP_ID);
		} else {
			wxLoginButton.setVisibility(View.GONE);
		}

		// The button is made visible only when the client key is present and non-empty; otherwise
		// it keeps the visibility set in the layout.
		if (sdkParams.contains("douyin_clientkey") && sdkParams.getString("douyin_clientkey").length() > 0) {
			douyin_ClientKey = sdkParams.getString("douyin_clientkey");
			DouYinInvokeUtils.initDouYin(douyin_ClientKey);

			if (dyLoginButton != null) {
				dyLoginButton.setVisibility(View.VISIBLE);
			}
		}

		// This needs a non-empty game id and an existing button. orientationValue stays 0 when the
		// params lack "orientation".
		hykbGameId = sdkParams.getString("hykb_GameId");
		if (sdkParams.contains("orientation")) {
			orientationValue = sdkParams.getInt("orientation");
		}

		if (!StringUtils.isNullorEmpty(hykbGameId) && hykbLoginButton != null) {
			HykbInvokeUtils.init(this, hykbGameId, orientationValue);
			hykbLoginButton.setVisibility(View.VISIBLE);
		}


		Bundle bundle = MLSDK.getInstance().getMetaData();
		Log.d(logTag, "bundle:" + bundle.toString());
		// A non-empty "APP_ID" meta-data entry enables the ks login button.
		if(bundle.containsKey("APP_ID") && bundle.getString("APP_ID").length() > 0){
			KuaiShouInvokeUtils.initKuaiShou();
			if (ksLoginButton != null) {
				ksLoginButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and cleared only when it is still showing; a hidden dialog keeps
		// its reference.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	public IDiffDevOAuth diffDevOAuth;

	public Toast toast;

	public LinearLayout wxCodeLayout;
	public boolean wxRegistered;
	public IWXAPI wxApi;

	public ImageView qrcodeImage;
	public LinearLayout qrcodeHolder;

	/**
	 * A new DiffDevOAuth is fetched on every call, but the overlay is built only once: later calls
	 * return after the first line. The overlay fills the window, starts hidden, and is added on
	 * top of the decor view.
	 */
	private void wxInit() {
		diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
		if (wxCodeLayout != null) {
			return;
		}

		wxCodeLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceHelper.getIdentifier(Login.this, "R.layout.wx_code_layout"), null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wxCodeLayout.setLayoutParams(params);
		wxCodeLayout.setVisibility(View.GONE);

		Button closeButton = (Button) wxCodeLayout.findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.wxcode_close"));
		qrcodeImage = (ImageView) wxCodeLayout.findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.wxcode_image"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing stops the pending authorization and detaches the listener, so a QR code
				// delivered later cannot reopen the overlay.
				qrcodeImage.setImageBitmap(null);
				diffDevOAuth.stopAuth();
				diffDevOAuth.removeListener(oauthListener);
				wxCodeLayout.setVisibility(View.GONE);

				if (qrcodeHolder != null) {
					qrcodeHolder.setVisibility(View.VISIBLE);
				}

			}
		});

		// Tapping the QR code restarts authorization with a fresh code
		qrcodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					diffDevOAuth.stopAuth();
					diffDevOAuth.removeListener(oauthListener);
				} catch (Exception e) {
				}
				ConnectWechat();
			}
		});

		((FrameLayout) getWindow().getDecorView()).addView(wxCodeLayout);
	}

	/**
	 * Posts the toast through runOnUiThread, so callers on any thread can use it.
	 */
	private void showTip(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Login.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * wxInit runs first, on the calling thread, so the overlay exists before any QR callback
	 * arrives. The URL is the cached mainHost followed by
	 * "/v2/api/"+channelId+"/wechat?service=qr"; with host H and channelId 7 that gives
	 * "H/v2/api/7/wechat?service=qr". An empty params map is signed. Any exception is only
	 * printed, and then no QR code appears.
	 */
	private void ConnectWechat() {
		wxInit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = MLSDK.getInstance().getCache("mainHost@" + channelId) + "/v2/api/" + channelId + "/wechat?service=qr";

					Map<String, String> headers = MLHttpUtils.getHeaderParams();
					Map<String, String> params = new HashMap<String, String>();

					headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getCache("appKey@" + channelId)));
					String result = MLHttpUtils.sendPost(url, params, headers);
					Log.d(logTag, "服务器返回: " + result);

					JSONObject reply = new JSONObject(result);
					JSONObject dataObj = reply.getJSONObject("data");
					nonceStr = dataObj.getString("noncestr");
					timestamp = dataObj.getString("timestamp");
					signature = dataObj.getString("sig");

					Log.d(logTag, "二维码验证方式" + signature);
					diffDevOAuth.auth(APP_ID, "snsapi_userinfo", nonceStr, timestamp, signature, oauthListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * onAuthGotQrcode shows the code and onAuthFinish handles the outcome. The listener removes
	 * itself after every finish, so each ConnectWechat call passes it in again.
	 */
	public OAuthListener oauthListener = new OAuthListener() {
		@Override
		public void onAuthFinish(OAuthErrCode errCode, final String authCode) {
			Log.e(logTag, "onAuthFinish111: " + errCode.getCode());

			// On success the auth code goes to onSuccess inside a JSON object with "solnomex"
			// "wechat" and "loginType" "weixin". The "loginType" preference is written only when a
			// callback exists. The UI thread then hides the overlay and finishes act.
			if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (MelreDor.getLoginCallback() != null) {
								JSONObject jObject = new JSONObject();
								jObject.put("solnomex", "wechat");
								jObject.put("loginType", "weixin");
								jObject.put("code", authCode);
								MelreDor.getLoginCallback().onSuccess(jObject);
								preferences.edit().putString("loginType", "weixin").commit();
							}
							Login.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (wxCodeLayout != null) {
										qrcodeImage.setImageBitmap(null);
										wxCodeLayout.setVisibility(View.GONE);
									}
									if (act != null && !act.isFinishing()) {
										act.finish();
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			} else if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
				// Timeout, cancel and network errors each show a tip; any other error code
				// finishes silently.
				showTip("二维码已过期，请点击刷新二维码");
			} else if (errCode == OAuthErrCode.WechatAuth_Err_Cancel) {
				showTip("没有授权返回在刷新一下二维码");
			} else if (errCode == OAuthErrCode.WechatAuth_Err_NetworkErr) {
				showTip("网络错误");
			}
			diffDevOAuth.removeListener(oauthListener);
		}

		@Override
		public void onAuthGotQrcode(String s, byte[] bytes) {
			Log.e(logTag, "onAuthGotQrcode: ");
			if (qrcodeHolder != null) {
				qrcodeHolder.setVisibility(View.INVISIBLE);
			}

			qrcodeImage.setImageBitmap(null);
			// The image bytes from the callback are decoded into a bitmap, and the overlay is made
			// visible only once the bitmap is set.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
			qrcodeImage.setImageBitmap(bitmap);
			wxCodeLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onQrcodeScanned() {
			Log.e(logTag, "onQrcodeScanned: ");

		}
	};

	/**
	 * Sends the request with scope "snsapi_userinfo" and state "wechat_sdk" through wxApi, which
	 * onCreate created; the method returns right after sending.
	 */
	public void toWXLogin() {
		Log.d(logTag, "拉起微信登录授权....");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		wxApi.sendReq(req);
	}

	/**
	 * Static, so the value set by the latest onCreate is the one the click handler and
	 * ConnectWechat read.
	 */
	private static String APP_ID;

	/**
	 * Set in onCreate when a non-empty client key is configured, and passed to
	 * DouYinInvokeUtils.initDouYin.
	 */
	private static String douyin_ClientKey;

}
