/*
 * Runs the account registration screen, where the user enters a name, a password and a
 * verification code. A single click listener sends every button tap to the right action. Network
 * requests run on worker threads, and those threads report back through messageHandler using
 * numeric codes. The handler shows toasts and the loading dialog, updates the countdown label, and
 * parses each reply on the main thread. The countdown value vcodeLeftSeconds is shared by the
 * countdown thread, the request threads and the handler. It is saved as a deadline in prefs when
 * the screen is destroyed and resumed in onCreate.
 */
package com.solnomex.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceDialogCallback;

public class AccountRegist extends MLBaseActivity {

	public Button backToLoginButton;
	public LinearLayout regLayout;
	public Button toGeneralRegButton; // 去普通注册
	public Button accountRegButton; // 账号注册
	public Button vcodeButton; // 获取验证码
	public EditText accountNameEdit; // 账号
	public EditText passwordEdit; // 密码
	public EditText vcodeEdit; // 验证码

	public Button userServiceButton; // ”用户协议“按钮

	public LinearLayout serviceLayout;
	public Button serviceCheckButton;
	/**
	 * Starts false in onCreate and is set by the check button or by an "ok" result from the
	 * agreement dialog.
	 */
	public boolean serviceChecked;
	/**
	 * Read from prefs key "showServiceView", defaulting to true; when false, registration proceeds
	 * without the agreement being ticked.
	 */
	public boolean showServiceView;
	public TextView serviceFwText;
	public TextView privacyText;

	/**
	 * True from setVcodeBtnState until ShowBtnState(0) runs on the main thread; while true, new
	 * code requests and second countdowns are refused.
	 */
	public boolean vcodeCountingDown;
	/**
	 * Volatile because the countdown thread decrements it while request threads, the handler and
	 * onDestroy assign it. Setting it to 1 during a sleep makes the next pass decrement to 0, post
	 * 0 and exit, which restores the button within about a second.
	 */
	public volatile int vcodeLeftSeconds;

	/**
	 * At most one dialog is tracked: code 11 dismisses the previous one before creating another,
	 * and code 12 dismisses it and clears it.
	 */
	public Dialog loadingDialog; // 等待框

	public Activity activity;

	public SharedPreferences prefs;

	/**
	 * Sent in request bodies and used as the suffix of the cache keys "publicKey@" and "appKey@".
	 */
	public int channelId;
	/**
	 * Set to 2 by the register thread before it posts the reply; registerFinish copies the typed
	 * credentials only when it equals 2.
	 */
	public int registerStep;

	/**
	 * Dereferences the view fields, so it must run after InitCtrls. The touch listener is attached
	 * to only three buttons, to swap their pressed images.
	 */
	private void BindEvent()
	{
		// 普通注册按钮
		toGeneralRegButton.setOnClickListener(clickListener);
		accountRegButton.setOnClickListener(clickListener);
		vcodeButton.setOnClickListener(clickListener);
		backToLoginButton.setOnClickListener(clickListener);
		userServiceButton.setOnClickListener(clickListener);
		serviceFwText.setOnClickListener(clickListener);
		privacyText.setOnClickListener(clickListener);
		serviceCheckButton.setOnClickListener(clickListener);

		toGeneralRegButton.setOnTouchListener(touchListener);
		accountRegButton.setOnTouchListener(touchListener);
		backToLoginButton.setOnTouchListener(touchListener);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == toGeneralRegButton.getId())
			{
				//暂停快速注册的使用时，不能再使用快速注册的功能
				if("true".equals(MLSDK.getInstance().getCache("litmitFastRegister"))){
					Toast.makeText(AccountRegist.this,"快速注册已暂停使用，请选择使用安全注册", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, GeneralRegist.class);
				startActivity(intent);
				// Finishing replaces this screen instead of stacking it, and
				// overridePendingTransition(0, 0) suppresses the transition animation.
				finish();
				overridePendingTransition(0, 0);
			}
			else if(v.getId() == accountRegButton.getId())
			{
				/*
				 * 注册弹出协议
				 */
				if(!serviceChecked && showServiceView) {
					if(!serviceChecked){
						MLSdkUtils.serviceDialog(AccountRegist.this, new ServiceDialogCallback() {
							@Override
							public void onFinish(String result) {
								if(result.equals("ok")){
									serviceChecked = true;
									serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_2"));
								}
							}
						});
					}
					return;
				}
				// The fast-click guard is checked only after the agreement gate, so opening the
				// dialog is never throttled.
				if (MLSdkUtils.isFastClick()) {
					return;
				}
				accountRegister();
			}
			else if(v.getId() == vcodeButton.getId())
			{
				if (MLSdkUtils.isFastClick()) {
					return;
				}
				getVcode();
			}
			else if(v.getId() == backToLoginButton.getId())
			{	// 返回登录
				Intent intent = new Intent(AccountRegist.this, Login.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else if(v.getId() == serviceFwText.getId())
			{
				// 协议
				Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
				// Both text links open the same activity and are told apart only by the "from"
				// extra.
				intent.putExtra("from", "service");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			else if(v.getId() == privacyText.getId())
			{
				// 隐私政策
				Intent intent = new Intent(AccountRegist.this, ServiceGame.class);
				intent.putExtra("from", "privacy");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			else  if(v.getId() == serviceCheckButton.getId())
			{
				// 用户协议
				try{
					// Flips the flag and the check image together so they stay in step.
					if(serviceChecked){
						serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_1"));
						serviceChecked = false;
					}else{
						serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_2"));
						serviceChecked = true;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	public View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.getId() == backToLoginButton.getId())
			{
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_back_2"));
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_back_1"));
				}
			}
			else if(v.getId() == toGeneralRegButton.getId())
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_reg_change_2"));//切换
				}
				// Up or cancel restores the normal image, so a press dragged off the button does
				// not leave it looking pressed.
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_reg_change_1"));//切换
				}
			}
			else if(v.getId() == accountRegButton.getId())
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_reg_2"));
				}
				if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					v.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_reg_1"));
				}
			}

			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

	/**
	 * Resolves views by resource name through ResourceHelper, so it must run after setContentView.
	 */
	private void InitCtrls()
	{
		regLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_account_reg"));
		toGeneralRegButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_togeneral_reg"));
		accountRegButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_account_reg"));
		vcodeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		accountNameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_name"));
		passwordEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_pw"));
		vcodeEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_account_vcode"));
		backToLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regbackto_login"));
		userServiceButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));

		serviceLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_layout_service"));
		serviceCheckButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service"));
		serviceFwText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_fw"));
		privacyText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_pra"));
	}

	/**
	 * Safe to call from worker threads because the handler is bound to the main looper; code 12 is
	 * sent with a null text.
	 */
	void SendToHandler(int what,String obj){
		Message mes = new Message();
		mes.what = what;
		mes.obj = obj;
		if(messageHandler!=null){
			messageHandler.sendMessage(mes);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Code 10 shows the text as a short toast.
				case 10:
					Toast.makeText(AccountRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 11:
					// Code 11 replaces any open dialog and shows a new one only while the activity
					// is not finishing.
					if(loadingDialog!=null){
						loadingDialog.dismiss();
					}
					if(activity!=null&&!activity.isFinishing()){
						loadingDialog = LoadingDialog.createLoadingDialog(AccountRegist.this, msg.obj.toString(), null, null);
						loadingDialog.show();
					}
					break;
				case 12:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					break;
				// Codes 15 and 16 carry the raw reply body, which is logged and then parsed.
				case 15:
					Log.d("Regist",msg.obj.toString());
					registerFinish(msg.obj.toString());
					break;
				case 16:
					Log.d("Regist",msg.obj.toString());
					getVcodeFinish(msg.obj.toString());
					break;
				case 14:
					// The countdown thread sends the remaining seconds as a decimal string.
					int time = Integer.parseInt(msg.obj.toString());
					ShowBtnState(time);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A positive time shows the pressed image, white text and the count formatted into a string
	 * resource, so 59 yields that template with 59. Zero or less restores the button and clears
	 * the counting flag.
	 */
	private void ShowBtnState(int time){
		if(time>0){
			vcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			vcodeButton.setTextColor(Color.rgb(255, 255, 255));
			String vercodeStr = getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times"));
			vcodeButton.setText(String.format(vercodeStr, time));
		}else{
			vcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			vcodeButton.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			vcodeCountingDown = false;
		}
	}

	/**
	 * 账号注册
	 */
	private void accountRegister(){

		final String accountName = accountNameEdit.getText().toString().trim();

		final String password = passwordEdit.getText().toString().trim();

		final String vcode = vcodeEdit.getText().toString().trim();

		// The fields are checked in the order name, password, code, so only the first empty one is
		// reported.
		if(null == accountName || "".equals(accountName))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
			return;
		}	
		if(null == password || "".equals(password))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
			return;
		}
		if(null == vcode || "".equals(vcode))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
			return;
		}
		
		//开启线程请求注册
		new Thread() {
			@Override
			public void run() {
				Map<String,String> bodyParams = new HashMap<String,String>();
				bodyParams.put("channelId", channelId+"");
				bodyParams.put("userName", accountName);
				//使用公钥对密码进行加密
				String pubKey = MLSDK.getInstance().getCache("publicKey@"+channelId);
				bodyParams.put("password", RSAUtils.encrypt(password, pubKey, "utf-8"));
				bodyParams.put("vcode", vcode);
				
				Map<String,String> headerParams = MLHttpUtils.getHeaderParams();
				String appKey = MLSDK.getInstance().getCache("appKey@"+channelId);
				headerParams.put("X-App-Sign",MLHttpUtils.Sign(bodyParams, headerParams, appKey));
				
				// The dialog opens before the blocking post, and code 12 is sent last on both
				// outcomes, so it closes after the result message.
				SendToHandler(11, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_9")));
				if(HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/Register", bodyParams, headerParams))
				{
					// Set before posting 15 so that registerFinish, running later on the main
					// thread, sees step 2.
					registerStep = 2;
					SendToHandler(15, HttpProxy.getResult());
				}else{
					SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_10")));
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	private void getVcode(){
		// The 60-second countdown starts before the request, so the button stays locked while the
		// request is in flight.
		if(vcodeCountingDown) return;
		final String accountName = accountNameEdit.getText().toString().trim();
		
		if(null == accountName || "".equals(accountName))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}
		
		setVcodeBtnState(60);
		
		new Thread() {
			@Override
			public void run() {
				Map<String,String> bodyParams = new HashMap<String,String>();
				bodyParams.put("channelId", channelId+"");
				bodyParams.put("sendTo", accountName);
				bodyParams.put("sysType", "Register");//SMSType 注册=Register ，代表是注册时发送短信验证码 
				
				Map<String,String> headerParams = MLHttpUtils.getHeaderParams();
				String appKey = MLSDK.getInstance().getCache("appKey@"+channelId);
				headerParams.put("X-App-Sign",MLHttpUtils.Sign(bodyParams, headerParams, appKey));
				
				SendToHandler(11, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_13")));
				if(HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/SendVerifyCode", bodyParams, headerParams))
				{
					SendToHandler(16, HttpProxy.getResult());
				}else{
					SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_10")));
					// A failed post shortens the countdown to its last second so the button
					// becomes usable again.
					vcodeLeftSeconds = 1;
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	/**
	 * Any result other than 200 ends the countdown, and the reply's msg is toasted either way. A
	 * missing "result" or "msg" field throws, which the catch handles by also ending the
	 * countdown.
	 */
	private void getVcodeFinish(String content){
		try{
			JSONObject jsonObj = new JSONObject(content);
			int result = jsonObj.getInt("result");
			if( result != 200){
				vcodeLeftSeconds = 1;
			}
			SendToHandler(10, jsonObj.getString("msg"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			vcodeLeftSeconds = 1; // an unreadable reply ends the countdown as a failed send does
			SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_10")));
		}
	}

	private void registerFinish(String content) {
		try{
			JSONObject jsonObj = new JSONObject(content);
			//注册成功会返回登录信息
			if(jsonObj.getInt("result") == 200)
			{
				String accountName = "";
				String password = "";
				if(registerStep == 2)
				{
					accountName = accountNameEdit.getText().toString().trim();
					password = passwordEdit.getText().toString().trim();
				}
				Intent intent = new Intent(AccountRegist.this, Login.class);
				intent.putExtra("regSucc", content);
				intent.putExtra("username", accountName);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
			}else{
				SendToHandler(10, jsonObj.getString("msg"));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_10")));
		}
	}

	/**
	 * The counting flag is set before the worker starts and cleared only by ShowBtnState(0) on the
	 * main thread. A start of 60 posts 59, 58 … 0 at one-second steps. The final 0 restores the button.
	 */
	private void setVcodeBtnState(int time){
		// A second start while counting is ignored, which also keeps a resumed countdown from
		// being doubled.
		if(vcodeCountingDown) return;
		vcodeLeftSeconds = time;

		vcodeCountingDown = true;
		Thread countdownThread = new Thread() {
			public void run() {
				// Each pass posts the new value before sleeping, so the button label changes at
				// once rather than a second late.
				while (vcodeLeftSeconds > 0) {
					vcodeLeftSeconds--;
					SendToHandler(14, Integer.toString(vcodeLeftSeconds));
					SystemClock.sleep(1000);
				}
			}
		};
		countdownThread.start();
	}

	//界面销毁时保存验证码倒计时并关闭等待框
	@Override
	public void onDestroy(){
		super.onDestroy();

		// Saves an absolute deadline: 25 seconds left gives now + 25000 ms. Saving 0 otherwise
		// means the next onCreate resumes nothing.
		if(vcodeCountingDown)prefs.edit().putLong("vCodeLeftTime",System.currentTimeMillis()+vcodeLeftSeconds*1000).commit();
		else prefs.edit().putLong("vCodeLeftTime",0).commit();
		vcodeLeftSeconds = 0; // ends the countdown thread; a reopened screen resumes from the deadline

		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A failure here is only logged and onCreate continues.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
		activity = this;

		// Holds the countdown deadline and the showServiceView flag across screen instances.
		prefs = getSharedPreferences("AccountInfo", MODE_PRIVATE);

		InitCtrls();
		BindEvent();

		// Time left until the saved deadline. For example, a deadline 25400 ms ahead resumes at 25
		// s. A deadline less than a second ahead resumes nothing.
		long leftTime = prefs.getLong("vCodeLeftTime",0);
		leftTime = leftTime-System.currentTimeMillis();
		if(leftTime>=1000){
			// The cast applies to leftTime before the division by 1000.
			setVcodeBtnState((int)leftTime/1000);
		}

		// Always starts unticked, so the else branch below applies the unchecked image.
		serviceChecked = false;
		showServiceView = prefs.getBoolean("showServiceView", true);
		if(serviceChecked){
			serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_2"));
		}else{
			serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_check_1"));
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {

		// Consuming the back key means the user can leave only through the screen's own buttons.
		if ( keyCode== KeyEvent.KEYCODE_BACK) {
			//屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
