/*
 * Password-reset screen: the user gives an account, a new password and a verification code, and
 * the class posts them to the login server's ResetPassword endpoint. Clicks run on the main
 * thread, each request runs on its own worker thread, and results return as Messages to handler.
 * The what code selects the action: 10 toast, 11 show the loading dialog, 12 hide it, 14 countdown
 * tick, 16 code reply, 17 and 18 reset reply. The 60-second code countdown starts as soon as a
 * code is requested and is cut short when the request or its reply fails. Its end time is kept
 * across instances under vCodeLeftTimePw in shared preferences.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FindPassword extends MLBaseActivity {
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, the main thread
     * for an activity field, so worker threads update the views only through SendToHandler.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(FindPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    if(loadingDialog != null)
                        loadingDialog.dismiss();
                    // The dialog is built only while the activity is not finishing, so a message
                    // arriving after finish() shows none.
                    if(activity != null && !activity.isFinishing()){
                        loadingDialog = LoadingDialog.createLoadingDialog(FindPassword.this, msg.obj.toString(), null,null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 16:
                    GetVcodeFinish(msg.obj.toString());
                    break;
                case 14:
                    ShowBtnState(Integer.parseInt(msg.obj.toString()));
                    break;
                case 17:
                // Both codes share the reset-result path; SubmitRetPassword posts 18.
                case 18:
                    SetPwFinish(msg.obj.toString());
                    break;
            }
        }
    };

    //UI控件
    public Button backButton;
    public Button findPwButton;
    public Button submitButton;
    public Button getVcodeButton;

    public EditText nameEdit;
    public EditText newPwEdit;
    public EditText vcodeEdit;

    //对话框
    public Activity activity;
    public Dialog loadingDialog;

    // 服务器配置
    public int channelId;

    //验证码发送等待
    public boolean vcodeCounting = false;
    /**
     * Written by the request thread, GetVcodeFinish, onDestroy and the countdown loop; volatile
     * makes each write visible across those threads.
     */
    public volatile int vcodeLeft; //剩余秒数

    public SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_retrieve"));
        // Set before any request can post to handler, since case 11 checks it.
        this.activity = this;

        channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
        InitCtrls();
        BindEvent();
        
        // Assigned before the stored countdown is read below; onDestroy also writes through it.
        prefs = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);

        // A separate key from the bind screen's, so the two countdowns do not mix. An end time
        // 31500 ms ahead resumes at 31 seconds, and under one second resumes nothing.
        long vcodeTime = prefs.getLong("vCodeLeftTimePw", 0l);
        long now = System.currentTimeMillis();
        long leftTime = vcodeTime - now;
        if(leftTime >= 1000){
            setVcodeBtnState((int)leftTime / 1000);
        }
    }

    /** 绑定事件 */
    private void BindEvent() {
        this.backButton.setOnClickListener(this.clickListener);
        this.findPwButton.setOnClickListener(this.clickListener);
        this.submitButton.setOnClickListener(this.clickListener);
        this.getVcodeButton.setOnClickListener(this.clickListener);

        // Only these two buttons get press feedback; the touch listener returns false, so their
        // clicks still reach clickListener.
        this.findPwButton.setOnTouchListener(this.touchListener);
        this.submitButton.setOnTouchListener(this.touchListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == backButton.getId()) {
                finish();
            } else if (v.getId() == findPwButton.getId()) {
                // Opens MotifyPassword and closes this screen, with the transition animation
                // turned off.
                Intent intent = new Intent();
                intent.setClass(FindPassword.this,MotifyPassword.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else if (v.getId() == submitButton.getId()) {
                // Submit and code requests are both guarded by MLSdkUtils.isFastClick.
                if(MLSdkUtils.isFastClick())
                    return;

                SubmitRetPassword();
            } else if (v.getId() == getVcodeButton.getId()) {
                if(MLSdkUtils.isFastClick())
                    return;

                GetVcode();
            }
        }
    };

    //按钮按下效果
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN switches to the pressed drawable and ACTION_UP restores it; the submit
            // and find-password branches also restore it on ACTION_CANCEL.
            if (v.getId() == backButton.getId()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_back_2"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_back_1"));
                }
            } else if (v.getId() == submitButton.getId()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_2"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_1"));
            } else if (v.getId() == findPwButton.getId()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_change_2"));
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_change_1"));
            }
            // Not consuming the event leaves click handling to clickListener.
            return false;
        }
    };

    //初始化控件
    private void InitCtrls() {
        this.backButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
        this.findPwButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_find_pw"));
        this.submitButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_retrieve_submit"));
        this.getVcodeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));

        this.nameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_username"));
        this.newPwEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_pw"));
        this.vcodeEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_pw_vcode"));
    }

    //发送到消息队列
    private void SendToHandler(int flag,String obj) {
        Message ms = new Message();
        ms.what = flag;
        ms.obj = obj;
        if (handler != null)
            handler.sendMessage(ms);
    }

    //显示按钮状态
    private void ShowBtnState(int num) {
        // For num > 0 the button shows the formatted count. At 0 it returns to its idle look and
        // clears vcodeCounting, the only place the flag drops.
        if (num > 0) {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
            getVcodeButton.setTextColor(Color.rgb(255,255,255));
            getVcodeButton.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), num));
        } else {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
            getVcodeButton.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
            vcodeCounting = false;
        }
    }

    //提交找回密码请求
    private void SubmitRetPassword() {
        final String account = nameEdit.getText().toString().trim();
        final String newPassword = newPwEdit.getText().toString().trim();
        final String vcode = vcodeEdit.getText().toString().trim();

        // Checks run in the order account, new password, code; the first empty field toasts its
        // message and nothing is sent.
        if (account == null || "".equals(account)) {
            SendToHandler(10,getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
            return;
        } else if (newPassword == null || "".equals(newPassword)) {
            SendToHandler(10,getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
            return;
        } else if( vcode == null || "".equals(vcode)){
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
            return;
        }


        new Thread() {
            @Override
            public void run() {
                Map<String, String> post = new HashMap<>();
                post.put("channelId", channelId + "");
                post.put("userName", account);
                post.put("vcode",vcode);
                // The new password is RSA-encrypted with the channel's cached public key under
                // "publicKey@" plus channelId; the account and the code are sent as entered.
                post.put("npassword", RSAUtils.encrypt(newPassword, MLSDK.getInstance().getCache("publicKey@" + channelId), "utf-8"));

                Map<String, String> header = MLHttpUtils.getHeaderParams();
                // Signed over the body and the base headers with the channel's app key; the
                // signature header is added after signing.
                String sign = MLHttpUtils.Sign(post, header, MLSDK.getInstance().getCache("appKey@" + channelId));
                header.put("X-App-Sign", sign);

                SendToHandler(11,getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_9")));
                // On success the raw reply goes to SetPwFinish as code 18; on failure a generic
                // toast is shown. Either way the trailing 12 hides the loading dialog.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/ResetPassword", post, header)) {
                    SendToHandler(18, HttpProxy.getResult());
                } else {
                    SendToHandler(10,getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_17")));
                }
                SendToHandler(12,null);
            }
        }.start();
    }

    //获取验证码
    private void GetVcode() {
        // A running countdown blocks another request.
        if (vcodeCounting)
            return;

        final String phone = nameEdit.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
            return;
        }

        // The countdown starts before the request is sent, so the button locks at once, unlike the
        // bind screen, which waits for a 200 reply.
        setVcodeBtnState(60);
        new Thread() {
            @Override
            public void run() {
                Map<String, String> post = new HashMap<>();
                post.put("channelId", channelId + "");
                post.put("sendTo", phone);
                // sysType selects the reset flow for the shared SendVerifyCode endpoint.
                post.put("sysType", "Reset");

                Map<String, String> header = MLHttpUtils.getHeaderParams();
                String sign = MLHttpUtils.Sign(post, header, MLSDK.getInstance().getCache("appKey@" + channelId));
                header.put("X-App-Sign", sign);

                SendToHandler(11, getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_18")));
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", post, header)) {
                    SendToHandler(16, HttpProxy.getResult());
                } else {
                    SendToHandler(10,getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_19")));
                    // Cuts the countdown short: after the first tick vcodeLeft is 59; set to 1
                    // here, the next tick decrements it to 0, sends 0, and ShowBtnState(0) clears
                    // vcodeCounting.
                    vcodeLeft = 1;
                }
                SendToHandler(12,null);
            }
        }.start();
    }

    //获取验证码结束
    private void GetVcodeFinish(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            // A non-200 reply ends the countdown on its next tick; the server's msg is toasted
            // either way. A reply lacking "result" or "msg" counts as a failed send.
            if (json.getInt("result") != 200) {
                vcodeLeft = 1;
            }

            SendToHandler(10,json.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            // An unparsable reply ends the countdown in the same way and shows the generic
            // send-failure toast instead of a server message.
            vcodeLeft = 1;
            SendToHandler(10,getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_19")));
        }
    }

    //重置密码完成
    private void SetPwFinish(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            // On 200 a success toast is queued and the screen finishes; otherwise the server's msg
            // is toasted and the form stays open. A JSONException is only logged, and the loading
            // dialog is still hidden by the 12 that follows.
            if (json.getInt("result") == 200) {
                SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_20")));
                finish();
            } else {
                SendToHandler(10, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置验证码发送等待时间
    private void setVcodeBtnState(final int delay) {
        // Counts down on a worker thread at one tick per second, sending the value after each
        // decrement: delay 60 sends 59 at once and 0 about 59 s later. The flag and the count are
        // set before the thread starts, so a failed request's cut to 1 is not overwritten.
        if (vcodeCounting)
            return;

        vcodeLeft = delay;
        vcodeCounting = true;
        new Thread() {
            @Override
            public void run() {
                while (vcodeLeft>0) {
                    vcodeLeft--;
                    SendToHandler(14, Integer.toString(vcodeLeft));
                    SystemClock.sleep(1000);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(vcodeCounting){
            // Stores the absolute end time, e.g. 42 seconds left at time T stores T + 42000 ms,
            // which onCreate turns back into seconds.
            prefs.edit().putLong("vCodeLeftTimePw", System.currentTimeMillis() + vcodeLeft * 1000).commit();
            vcodeLeft = 0; // ends the countdown thread; a reopened screen resumes from the stored time
        }else{
            // 0 means no countdown; onCreate then computes a negative remaining time and resumes
            // none.
            prefs.edit().putLong("vCodeLeftTimePw", 0l).commit();
        }

        // Dismissed here, and the field cleared, so a dialog still showing does not outlive the
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, so the screen is left through the back button view; other
            // keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
