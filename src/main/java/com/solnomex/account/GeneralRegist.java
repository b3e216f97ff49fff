/*
 * Runs a quick-registration screen. It fills in a generated account name and a six-digit password,
 * asks for the terms agreement when the stored showServiceView flag requires it, and posts the
 * credentials to the register endpoint on a worker thread. The worker sends its UI work back
 * through SendToHandler to the handler: code 10 shows a toast, 11 shows a loading dialog, 12 hides
 * that dialog and 15 passes the server response to registerFinish. After a successful response, a
 * dialog offers to save an image of the form, and then Login replaces this screen, carrying the
 * response and the credentials.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.EmulatorUtils;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceDialogCallback;

public class GeneralRegist extends MLBaseActivity{

	public Button		generalRegBtn, toSaveRegBtn, backToLoginBtn, autoCreateBtn, userServiceBtn;
	public EditText	nameEdit, pwEdit;
	public TextView	serviceTextView, privacyTextView;
	public Button		serviceCheckBtn;
	public LinearLayout serviceLayout;
	/**
	 * Whether the user has accepted the terms. The check button toggles it, the agreement dialog
	 * sets it, and each register tap tests it.
	 */
	public boolean		serviceAgreed;
	public SharedPreferences preferences;
	/**
	 * When false, registering never asks for agreement, whatever serviceAgreed holds.
	 */
	public boolean showServiceView;
	public Dialog loadingDialog;
	public Activity activity;
	/**
	 * The worker sets this to 1 just before it passes on a successful response. registerFinish
	 * copies the typed name and password into the Login extras only when it is 1; otherwise they
	 * go out empty.
	 */
	public int regMode;
	/**
	 * Root of the form. The positive button of the success dialog saves this view's bitmap to the
	 * gallery.
	 */
	public LinearLayout layout;
	public int channelId;
	/**
	 * Built with the no-argument Handler constructor while the activity is created on the main
	 * thread, so every case runs on the UI thread. Codes 10, 11 and 15 call toString on the
	 * payload, so their senders must pass text; only 12 accepts null.
	 */
	public Handler handler = new Handler(){
			public void handleMessage(Message msg){
			switch(msg.what){
			case 10:
				Toast.makeText(GeneralRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// The previous loading dialog is dismissed before the reference is replaced, so at
				// most one stays on screen.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Skipped once the activity is finishing, so no dialog is shown on a window that
				// is going away.
				if (activity != null && !activity.isFinishing()) {
					loadingDialog = LoadingDialog.createLoadingDialog(activity, msg.obj.toString(), null, null);
					loadingDialog.show();
				}
				break;
			case 12:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;
			case 15:
				Log.d("Regist", msg.obj.toString());
				registerFinish(msg.obj.toString());
				break;
			}
		};
	};

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// When a screen started from here returns result code 15, the same code and data are
    	// passed on to whoever started this screen, and this one closes.
    	if (resultCode == 15) {
    		setResult(15, data);
    		finish();
		}
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
    	try{
        	setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_general"));
    	}catch (Exception e) {
			e.printStackTrace();
		}
		activity = this;
    	preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
    	ThirdGetParamsTool paramsTool = ThirdGetParamsTool.getInstance();
		// The channel id is the key for the public key and app key that registration looks up in
		// the SDK cache.
		channelId = paramsTool.getChannel_Id();
		InitCtrls();
		BindEvent();
		// Agreement starts unchecked on every creation. The showServiceView preference, read from
		// the same "AccountInfo" file MelreDor uses, only decides whether the dialog is required.
		serviceAgreed = false;
		showServiceView = preferences.getBoolean("showServiceView", true);
		if(serviceAgreed){
			serviceCheckBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		}else{
			serviceCheckBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
		}
    	// Fills both fields so the form can be sent without typing.
    	autoCreateRegInfo();
	}

	private void InitCtrls(){
		layout         = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_general_reg"));
		generalRegBtn  = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_general_reg"));
		toSaveRegBtn   = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_tosave_reg"));
		autoCreateBtn  = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_auto_create"));
		nameEdit       = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
		pwEdit         = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_pw"));
		backToLoginBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regtoback_login"));
		userServiceBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		serviceLayout = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_layout_service"));
		serviceCheckBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service"));
		serviceTextView = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_fw"));
		privacyTextView = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_pra"));
	}

	private void BindEvent(){
		generalRegBtn.setOnClickListener(clickListener);
		autoCreateBtn.setOnClickListener(clickListener);
		backToLoginBtn.setOnClickListener(clickListener);
		toSaveRegBtn.setOnClickListener(clickListener);
		userServiceBtn.setOnClickListener(clickListener);
		serviceTextView.setOnClickListener(clickListener);
		privacyTextView.setOnClickListener(clickListener);
		serviceCheckBtn.setOnClickListener(clickListener);

		generalRegBtn.setOnTouchListener(touchListener);
		backToLoginBtn.setOnTouchListener(touchListener);
		autoCreateBtn.setOnTouchListener(touchListener);
		toSaveRegBtn.setOnTouchListener(touchListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.getId()==generalRegBtn.getId()){
				// When agreement is required but not yet given, tapping register only opens the
				// agreement dialog. Accepting with "ok" ticks the box, and the user must tap
				// register again to send anything.
				if(showServiceView && !serviceAgreed){
					MLSdkUtils.serviceDialog(GeneralRegist.this, new ServiceDialogCallback() {
						
						@Override
						public void onFinish(String message) {
							if(message.equals("ok")){
								serviceAgreed = true;
								serviceCheckBtn.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_check_2"));
							}
						}
					});
					return;
				}
				// Repeated taps that MLSdkUtils reports as fast are dropped, so one tap sends one
				// request.
				if(MLSdkUtils.isFastClick()){return;}
				boolean emulator = EmulatorUtils.isEmulator( GeneralRegist.this);
				// Emulators are refused only when the SDK cache holds "true" (in any case) under
				// litmitRegister; otherwise they register normally.
				if ("true".equalsIgnoreCase(MLSDK.getInstance().getCache("litmitRegister")) && emulator) {
					Toast.makeText(GeneralRegist.this, "该设备不支持快速注册，请选择使用安全注册或其他方式注册", Toast.LENGTH_LONG ).show();
					return;
				}
				generalRegister();
			}else if (v.getId()==backToLoginBtn.getId()) {
		        Intent intent = new Intent(GeneralRegist.this,Login.class);
				// SINGLE_TOP reuses a Login already on top instead of stacking another one, and
				// finishing here swaps the screens with no animation.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}else if(v.getId()==autoCreateBtn.getId()){
				autoCreateRegInfo();
			}else if (v.getId() == toSaveRegBtn.getId()) {
				// Replaces this screen with the account registration screen.
				Intent intent=new Intent();
				intent.setClass(GeneralRegist.this, AccountRegist.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}else if(v.getId() == serviceTextView.getId()){
				Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                // ServiceGame is opened with from set to "service" for the terms link and
                // "privacy" for the privacy link; this screen stays open underneath.
                intent.putExtra("from", "service");
                startActivity(intent);
				overridePendingTransition(0, 0);
			}else if(v.getId() == privacyTextView.getId()){
                Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
                intent.putExtra("from", "privacy");
                startActivity(intent);
				overridePendingTransition(0, 0);
			}else if(v.getId() == serviceCheckBtn.getId()){
				// Toggles the agreement flag and swaps the drawable to match: check_2 means ticked
				// and check_1 means unticked.
				try {
					if(serviceAgreed){
						serviceCheckBtn.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_check_1"));
						serviceAgreed = false;
					}else{
						serviceCheckBtn.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_check_2"));
						serviceAgreed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public View.OnTouchListener touchListener = new View.OnTouchListener(){
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	 // Swaps between pressed and normal backgrounds; returning false leaves the event
	    	 // unconsumed, so the click listener still fires.
	    	 if(v.getId()==backToLoginBtn.getId()){
		    	 if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_back_2"));
		    	 }
		    	 if(event.getAction() == MotionEvent.ACTION_UP){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_back_1"));
		    	 }
	    	 }else if(v.getId()==generalRegBtn.getId()){
		    	 if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_reg_2"));
		    	 }
		    	 // Cancel restores the normal image as well, so a press that slides off the button
		    	 // does not leave it looking pressed.
		    	 if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_reg_1"));
		    	 }
	    	 }else if(v.getId()==toSaveRegBtn.getId()){
		    	 if(event.getAction() == MotionEvent.ACTION_DOWN){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_reg_change_2"));
		    	 }
		    	 if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
		    		 v.setBackgroundResource(ResourceHelper.getIdentifier( GeneralRegist.this,"R.drawable.ml_tt_reg_change_1"));
		    	 }
	    	 }
	    	return false;
	    }
	};
	

	private void autoCreateRegInfo(){
		String name = "ABCDEFGHJKLMNPQRSTUVWXYZ".charAt((int)(Math.random() * 24)) + Long.toString(System.currentTimeMillis() / 100 - 14515776000L);
		// nextDouble lies in [0,1), so times 899999 it truncates to 0..899998, and adding 100000
		// gives 100000..999998, always six digits. For example, 0.5 gives 449999 + 100000 =
		// 549999.
		String pwd = Integer.toString((int)(new SecureRandom().nextDouble() * 899999) + 100000);
		nameEdit.setText(name);
		pwEdit.setText(pwd);
	}
	
	/**
	 * Checks the fields on the main thread, then makes the network call on a new thread that
	 * reports back only through handler messages.
	 */
	private void generalRegister(){
		final String accountName = nameEdit.getText().toString().trim();
		final String password = pwEdit.getText().toString().trim();
		// An empty name or password shows a prompt and sends nothing. Values are trimmed first, so
		// spaces alone count as empty.
		if(accountName == null || "".equals(accountName)){
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
			return;
		}
		if(password == null || "".equals(password)){
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_8")));
			return;
		}
		new Thread() {
			public void run() {
				try {
					SendToHandler(11, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_9")));
					
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("channelId", "" + channelId);
					postParams.put("userName", accountName);
					// The password is RSA-encrypted with the public key cached for this channel
					// before it is sent; the name is sent as typed.
					postParams.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getCache( "publicKey@" + channelId), "utf-8"));// 加密
					Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
					// The signature is computed over both the post map and the header map with the
					// channel's cached app key, so it is added after every other parameter is in
					// place.
					headerParams.put("X-App-Sign", MLHttpUtils.Sign(postParams, headerParams, MLSDK.getInstance().getCache( "appKey@" + channelId)));
					if (HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/Register", postParams,headerParams)) {
						regMode = 1;//用户名注册
						// Message 15 is queued before 12, so registerFinish runs while the loading
						// dialog is still up, and the dialog is hidden right after.
						SendToHandler(15, HttpProxy.getResult());
					} else {
						SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_10")));
					}
					// Sent on both the success and the failure path, so the loading dialog always
					// goes away.
					SendToHandler(12, null);
				} catch (Exception e) {
					e.printStackTrace();
					// Anything thrown after the loading dialog shows fails as a failed request does.
					SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_10")));
					SendToHandler(12, null);
				}
			}
		}.start();
	}
	
	/**
	 * Called on the main thread through message 15, so it can read the edit texts directly.
	 */
	private void registerFinish(String msg){
		String username = "";
		String password = "";
		try {
			JSONObject j=new JSONObject(msg);
			int result = j.getInt("result");
			// Only 200 counts as success, and any other result shows the server's "msg" text. A
			// response that is not JSON or lacks "result" toasts as a failed request.
			if(result==200){
				if(regMode == 1){//用户名注册
					username = nameEdit.getText().toString().trim();
					password = pwEdit.getText().toString().trim();
				}
				// The raw response is passed on so that Login receives it in the regSucc extra.
				saveCurrentImage(msg,username,password);
				//注册成功
			}else{
				//注册失败：result != 200
				SendToHandler(10, j.getString("msg"));
			}
		} catch (JSONException e) {
			//注册失败,服务器接口数据异常
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_10")));
		}

	}
	
	/**
	 * Both dialog buttons end the same way: they open Login with the regSucc, username and
	 * password extras and finish this screen. Only the positive button first saves the form layout
	 * to the gallery, and it skips that when capture returns null. If building or showing the
	 * dialog throws, the same Login intent is sent at once.
	 */
	private void saveCurrentImage(final String regResult,final String username,final String password){
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setPositiveButton( new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Bitmap bitmap = MLSdkUtils.getViewBitmap(layout);
					if (bitmap != null) {
						MLSdkUtils.saveImageToGallery(GeneralRegist.this,bitmap);
					}
					Intent intent = new Intent(GeneralRegist.this,Login.class);
					intent.putExtra("regSucc", regResult);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					dialog.dismiss();
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(GeneralRegist.this,Login.class);
					intent.putExtra("regSucc", regResult);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					dialog.dismiss();
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});
			builder.create().show();
		} catch (Exception e) {
			Intent intent = new Intent(this,Login.class);
			intent.putExtra("regSucc", regResult);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Makes a new Message for each call, with the flag as what and the text as obj.
	 */
	private void SendToHandler(int flag,String msg){
		Message m = new Message();
		m.what = flag;
		m.obj = msg;
		if(handler!=null){
			handler.sendMessage(m);
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the window it is attached to.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed, so this screen can be left only through its own buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Returns the text URL-encoded in the given charset, or unchanged when that charset is not
	 * supported.
	 */
	private String urlEncode(String content, String charset) {
		try {
			return java.net.URLEncoder.encode(content, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}
}
