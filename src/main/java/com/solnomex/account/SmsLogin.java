/*
 * Runs an SMS-code login screen: the user enters a phone number, requests a verification code,
 * then submits the number and code to log in. All clicks go through one listener. Network calls
 * run on plain background threads, which pass their results back as numbered messages to a
 * main-looper Handler; it shows toasts, parses the JSON replies and updates the code button. A
 * resend countdown runs on its own thread and is guarded by vcodeCountingDown; its deadline is
 * saved on destroy and read back in onCreate, so reopening the screen resumes it. A successful
 * login stores the refresh token and notifies the login callback before the activity finishes.
 */
package com.solnomex.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceDialogCallback;

public class SmsLogin extends MLBaseActivity {

    public TextView usernameEdit;
    public TextView vcodeEdit;
    public Button getVcodeButton, submitButton, serviceButton, phoneLoginButton, backToLoginButton;
    public LinearLayout serviceLayout;
    public SharedPreferences prefs;
    public Button serviceCheckButton;
    public TextView serviceAgreementView, privacyPolicyView;
    /**
     * serviceViewEnabled decides whether the agreement must be accepted before a code request or
     * login, and serviceChecked mirrors the agreement checkbox; vcodeCountingDown blocks new code
     * requests while a countdown runs.
     */
    public boolean vcodeCountingDown, serviceViewEnabled, serviceChecked = false;
    /**
     * Volatile because the countdown thread decrements it while the UI thread can zero it in
     * onDestroy; the loop re-reads it on every pass.
     */
    public volatile int vcodeLeftSeconds;
    /**
     * Channel id from the third-party params, used in request bodies, in per-channel cache keys
     * such as "appKey@" + id, and in the agreement URLs.
     */
    public int channelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_sms_login"));
        // Shared with the other account screens through the "AccountInfo" file; this class keeps
        // the countdown deadline, auto-login flag, refresh token and checkbox state there.
        prefs = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        channelId = ThirdGetParamsTool.getInstance().getChannel_Id();

        // initData must run first, because bindEvent calls setOnClickListener on the views it
        // looks up.
        this.initData();
        this.bindEvent();

        // The stored value is an absolute deadline in milliseconds, not a duration. For example, a
        // deadline 45,000 ms after now gives a 45-second countdown. A deadline less than a second
        // ahead skips the countdown.
        long leftTime = prefs.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
        if (leftTime >= 1000) {
            // The seconds are truncated, so 45,999 ms left gives a 45-second countdown.
            this.setVcodeBtnState((int) leftTime / 1000);
        }
        serviceChecked = false;
        // The gate is on unless the stored flag says otherwise; a missing key counts as true.
        serviceViewEnabled = prefs.getBoolean("showServiceView", true);
        if (serviceChecked) {
            serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
        } else {
            serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_1"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it cannot close the screen; other keys return false without
        // reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (vcodeCountingDown) {
            // Turns the remaining seconds back into an absolute deadline, e.g. 30 seconds left is
            // saved as now + 30,000 ms, the form onCreate expects.
            prefs.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + vcodeLeftSeconds * 1000).commit();
            vcodeLeftSeconds = 0; // ends the countdown thread; a reopened screen resumes from the deadline
        } else {
            // Writing 0 makes the next onCreate compute a negative remainder and skip the
            // countdown.
            prefs.edit().putLong("vCodeLeftTime", 0).commit();
        }
    }

    private void initData() {

        usernameEdit = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_username"));
        vcodeEdit = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_vcode"));
        getVcodeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.sms_btn_getVcode"));
        submitButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_submit"));
        serviceButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
        phoneLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_phong_login"));
        backToLoginButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_backto_login"));
        try {
            serviceLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_layout_service"));
            serviceCheckButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service"));
            serviceAgreementView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_fw"));
            privacyPolicyView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_pra"));
            // When this SDK parameter is the string "true", the back-to-login button gets a
            // different label; an exception anywhere in the block is ignored and the assignments
            // made before it stand.
            String zhuanDuanBao = MLSDK.getInstance().getSDKParams().getString("zhuanduanbao");
            if ("true".equals(zhuanDuanBao)) {
                backToLoginButton.setText("密码登录");
            }
        } catch (Exception e) {
        }

    }

    private void bindEvent() {
        getVcodeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        serviceButton.setOnClickListener(clickListener);
        phoneLoginButton.setOnClickListener(clickListener);
        backToLoginButton.setOnClickListener(clickListener);
        serviceAgreementView.setOnClickListener(clickListener);
        privacyPolicyView.setOnClickListener(clickListener);
        serviceCheckButton.setOnClickListener(clickListener);
    }

    /**
     * 按钮的点击事件监听
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches by comparing the clicked view's id with each field's id. The first three
        // checks are independent ifs; from the back-to-login check onward they form an else-if
        // chain.
        @Override
        public void onClick(View v) {

            if (v.getId() == getVcodeButton.getId()) {
                // If the gate is on and the box is unchecked, the agreement dialog is shown
                // instead. An "ok" result only ticks the box and does not request the code, so the
                // user must tap again.
                if (serviceViewEnabled) {
                    if (!serviceChecked) {
                        MLSdkUtils.serviceDialog(SmsLogin.this, new ServiceDialogCallback() {
                            @Override
                            public void onFinish(String result) {
                                if(result.equals("ok")){
                                    serviceChecked = true;
                                    serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_2"));
                                }
                            }
                        });
                        return;
                    }
                }
                getPhoneVcode();
            }

            if (v.getId() == submitButton.getId()) {
                if (serviceViewEnabled) {
                    if (!serviceChecked) {
                        MLSdkUtils.serviceDialog(SmsLogin.this, new ServiceDialogCallback() {
                            @Override
                            public void onFinish(String result) {
                                if(result.equals("ok")){
                                    serviceChecked = true;
                                    serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_2"));
                                }
                            }
                        });
                        return;
                    }
                }
                // Ignores rapid repeat taps so that one tap starts only one login request thread.
                if (MLSdkUtils.isFastClick()) {
                    return;
                }
                smsLogin();
            }

            // 点击用户服务
            if (v.getId() == serviceButton.getId()) {
                Intent intent = new Intent(SmsLogin.this, ServiceGame.class);
                // SINGLE_TOP reuses the target if it is already on top; this screen stays open for
                // the service screen but finishes for the two login screens below.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            // 手机登录
            if (v.getId() == phoneLoginButton.getId()) {
                Intent intent = new Intent(SmsLogin.this, AccountRegist.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
            // 返回登录
            if (v.getId() == backToLoginButton.getId()) {
                // Clears auto-login before returning to the password login so that screen does not
                // log in again on its own.
                prefs.edit().putBoolean("bAutoLogin", false).commit();
                Intent intent = new Intent(SmsLogin.this, Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
            // 点击服务协议
            else if (v.getId() == serviceAgreementView.getId()) {
                Intent intent = new Intent(SmsLogin.this, NetMessageActivity.class);
                // E.g. channelId 7 reads the host cached under "mainHost@7" and opens host +
                // "/v3/uc/agreement?channelId=7&bar=0" with the given title.
                intent.putExtra("url", MLSDK.getInstance().getCache("mainHost@" + channelId) + "/v3/uc/agreement?channelId=" + channelId + "&bar=0");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            // 点击隐私政策
            else if (v.getId() == privacyPolicyView.getId()) {
                Intent intent = new Intent(SmsLogin.this, NetMessageActivity.class);
                intent.putExtra("url", MLSDK.getInstance().getCache("mainHost@" + channelId) + "/v3/uc/privacy?channelId=" + channelId + "&bar=0");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
            // 点击服务协议 选择框
            else if (v.getId() == serviceCheckButton.getId()) {

                try {
                    if (serviceChecked) {
                        serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_1"));
                        serviceChecked = false;
                        // The new state is also saved under "flag3" each time the box is toggled.
                        prefs.edit().putBoolean("flag3", false).commit();
                    } else {
                        serviceCheckButton.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_2"));
                        serviceChecked = true;
                        prefs.edit().putBoolean("flag3", true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * 设置 验证码 按钮状态
     */
    private void setVcodeBtnState(final int leftSecond) {

        // Only one countdown thread may run. The flag is set before that thread starts and
        // cleared only when the tick for 0 reaches ShowBtnState.
        if (vcodeCountingDown) {
            return;
        }

        vcodeLeftSeconds = leftSecond;
        vcodeCountingDown = true;
        new Thread() {
            public void run() {
                // Decrements before posting, so a start of 60 posts 59 at once, then one value a
                // second down to 0; the 0 tick resets the button and clears the flag.
                while (vcodeLeftSeconds > 0) {
                    vcodeLeftSeconds--;
                    SendToHandler(14, Integer.toString(vcodeLeftSeconds));
                    SystemClock.sleep(1000);
                }
            }
        }.start();
    }

    /**
     * 用户手机登录 登录后数据处理
     */
    private void smsPhongLoginFinish(String strResult) {

        try {
            // Runs on the main thread, called from messageHandler for message 20 with the raw
            // response body.
            JSONObject reJsonObject = new JSONObject(strResult);
            int result = reJsonObject.getInt("result");

            // Success stores the refresh token in preferences and in the per-channel SDK cache,
            // turns on auto-login, records the login type as "phone", passes the "data" object to
            // the callback and closes the screen.
            if (result == 200) {
                JSONObject userinfoJson = reJsonObject.getJSONObject("data");
                String refreshToken = userinfoJson.getString("refreshToken");
                prefs.edit().putString("refreshToken", refreshToken).commit();
                MLSDK.getInstance().setCache("userInfo.refreshToken@" + channelId, refreshToken);
                prefs.edit().putBoolean("bAutoLogin", true).commit();
                prefs.edit().putBoolean("flag2", true).commit();
                prefs.edit().putString("loginType", "phone").commit();
                if (MelreDor.getLoginCallback() != null) {
                    MelreDor.getLoginCallback().onSuccess(reJsonObject.getJSONObject("data"));
                }

                finish();
            } else {
                if (MelreDor.getLoginCallback() != null) {
                    // Failure passes the numeric result code to the callback and shows the
                    // server's "msg" as a toast.
                    MelreDor.getLoginCallback().onFailure(result);
                }
                SendToHandler(10, reJsonObject.getString("msg"));
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged: no toast appears and no callback runs.
            e.printStackTrace();
        }

    }

    /**
     * 用户手机登录 获取验证码 接口数据处理
     */
    private void getVcodeFinish(String strResult) {

        try {
            JSONObject jsonObject = new JSONObject(strResult);
            int nResult = jsonObject.getInt("result");

            if (nResult == 200) {
                // Only a 200 reply starts the 60-second resend countdown; the server message is
                // shown either way.
                setVcodeBtnState(60);
            }

            SendToHandler(10, jsonObject.getString("msg"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取手机验证码
     */
    public void getPhoneVcode() {
        // While a countdown runs, taps on the code button do nothing, so at most one code request
        // is in flight per countdown.
        if (vcodeCountingDown) {
            return;
        }

        final String phone = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
            return;
        }
        new Thread() {
            public void run() {

                Map params = new HashMap();
                params.put("channelId", channelId + "");
                params.put("sendTo", phone);
                params.put("sysType", "Login");
                Map headers = MLHttpUtils.getHeaderParams();
                // The signature covers both the body params and the default headers, keyed by the
                // app key cached for this channel, so it must be computed after every other header
                // is set.
                headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getCache("appKey@" + channelId)));

                SendToHandler(11, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_13")));
                // On success the raw body goes to getVcodeFinish on the main thread through
                // message 16.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers)) {
                    SendToHandler(16, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_10")));
                    // The failure toast comes from a string resource rather than a server message.
                    vcodeLeftSeconds = 1;
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    /**
     * 用户手机登录
     */
    public void smsLogin() {
        final String username = usernameEdit.getText().toString().trim();
        final String vcode = vcodeEdit.getText().toString().trim();

        // Both fields are trimmed first, so input made only of spaces counts as empty and shows
        // the matching toast without a request.
        if (TextUtils.isEmpty(username)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
            return;
        }

        new Thread() {
            public void run() {

                Map params = new HashMap();
                params.put("channelId", channelId + "");
                params.put("userName", username);
                params.put("vcode", vcode);
                Map headers = MLHttpUtils.getHeaderParams();
                headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getCache("appKey@" + channelId)));

                SendToHandler(11, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_9")));
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/VCodeLogin", params, headers)) {
                    // Hands the raw body to smsPhongLoginFinish on the main thread; a failed post
                    // shows a generic resource message instead.
                    SendToHandler(20, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_17")));
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    /**
     * Callable from any thread: each call builds a fresh Message and queues it on the main-looper
     * handler, so work that touches views runs on the UI thread.
     */
    private void SendToHandler(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;

        if (messageHandler != null) {
            messageHandler.sendMessage(msg);
        }

    }

    /**
     * Handler 处理接收到的数据
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Message 10 shows obj as a toast, 14 carries the countdown seconds as a decimal string
        // and parses them back, and 16 and 20 carry the response bodies.
        public void handleMessage(Message msg) {
            // 操作UI线程
            switch (msg.what) {
                case 10:// 显示消息内容
                    Toast.makeText(SmsLogin.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 14://更新验证码按钮状态
                    ShowBtnState(Integer.parseInt(msg.obj.toString()));
                    break;
                case 16://获取验证码结果
                    getVcodeFinish(msg.obj.toString());
                    break;
                case 20://用户手机登录结果
                    smsPhongLoginFinish(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 根据倒计时结果 更新验证码按钮状态
     */
    private void ShowBtnState(int nSecond) {
        // Any positive value shows the formatted remaining time on the highlighted button; 0
        // restores the normal label and background.
        if (nSecond > 0) {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
            getVcodeButton.setTextColor(Color.rgb(255, 255, 255));
            getVcodeButton.setText(String.format(this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), nSecond));
        } else {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
            getVcodeButton.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
            // Clearing the flag here, on the UI thread, is what allows the next code request and
            // the next countdown to start.
            vcodeCountingDown = false;
        }
    }
}
