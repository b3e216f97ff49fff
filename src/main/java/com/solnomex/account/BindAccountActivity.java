/*
 * Screen for binding an account: the user enters a name, a password and a verification code, and
 * the class posts them to the login server. Clicks run on the main thread and each request runs on
 * its own worker thread. Results come back through the main-looper handler as Messages whose what
 * code picks the action: 10 toast, 11 show the loading dialog, 12 hide it, 14 countdown tick, 16
 * code reply, 21 bind reply. The verification-code countdown lives in vcodeLeft and vcodeCounting.
 * It outlives the screen because onDestroy stores its end time in shared preferences and onCreate
 * reads it back.
 */
package com.solnomex.account;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.AESEncode;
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

/**
 * 用户帐号
 */
public class BindAccountActivity extends MLBaseActivity {

    // 常量
    public static final int MSG_BINDPHONGUSER = 21;

    /**
     * Bound to the main looper, so worker threads reach the views only through SendToHandler.
     * Every code except 12 calls msg.obj.toString(), so those messages need a non-null obj.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(BindAccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 11:

                    // An earlier dialog is dismissed first, so back-to-back 11 messages leave one
                    // dialog on screen.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();

                    loadingDialog = LoadingDialog.createLoadingDialog(BindAccountActivity.this, msg.obj.toString(), null, null);
                    loadingDialog.show();
                    break;
                case 12:
                    if (BindAccountActivity.this.loadingDialog != null && BindAccountActivity.this.loadingDialog.isShowing())
                        BindAccountActivity.this.loadingDialog.dismiss();
                    break;
                case MSG_BINDPHONGUSER:
                    Log.d("Regist", msg.obj.toString());
                    bindFinish(msg.obj.toString());
                    break;
                case 16:
                    Log.d("Regist", msg.obj.toString());
                    getVcodeFinish(msg.obj.toString());
                    break;
                case 14:
                    // obj is the countdown value as decimal text, as sent by the loop in
                    // setVcodeBtnState; parseInt throws on anything else.
                    ShowBtnState(Integer.parseInt(msg.obj.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    public SharedPreferences prefs;
    // UI控件
    public Button regButton;
    public Button getVcodeButton;
    public Button cancelButton;

    public EditText nameEdit;
    public EditText pwEdit;
    public EditText vcodeEdit;

    // 对话框
    public Dialog loadingDialog;

    // 服务器配置
    public int channelId;

    // 验证码发送等待
    public boolean vcodeCounting = false;
    /**
     * Written by the countdown thread, the request thread and onDestroy, and read by the countdown
     * loop; volatile makes each write visible across those threads.
     */
    public volatile int vcodeLeft; //剩余秒数

    /**
     * Dispatches by view id. Only the bind button is guarded by MLSdkUtils.isFastClick; the code
     * button relies on the vcodeCounting check in getVcode.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == regButton.getId()) {
                if (MLSdkUtils.isFastClick())
                    return;

                accountBind();
            } else if (v.getId() == getVcodeButton.getId()) {
                getVcode();
            } else if (v.getId() == cancelButton.getId()) {
                finish();
            }
        }
    };

    // 绑定事件
    private void BindEvent() {
        this.regButton.setOnClickListener(clickListener);
        this.getVcodeButton.setOnClickListener(clickListener);
        this.cancelButton.setOnClickListener(clickListener);
    }

    // 初始化控件
    private void InitCtrls() {
        // Views are found by resource name at runtime through ResourceHelper; a name missing from
        // the layout leaves the field null and BindEvent then throws.
        this.regButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_bindaccount_reg"));
        this.getVcodeButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_bind_getVcode"));
        this.nameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bindaccount_name"));
        this.pwEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bindaccount_pw"));
        this.vcodeEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bindaccount_vcode"));

        this.cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_bindaccount_cancel"));
    }

    // 发送到消息队列
    private void SendToHandler(int flag, String obj) {
        // Callable from any thread; the handler processes messages on the main thread in the order
        // a worker posts them, so 11, the reply and 12 arrive in that sequence.
        Message ms = new Message();
        ms.what = flag;
        ms.obj = obj;
        if (this.handler != null)
            this.handler.sendMessage(ms);
    }

    // 显示验证码发送倒计时
    private void ShowBtnState(int left) {
        // For left > 0 the button shows the formatted count, e.g. 59. At 0 it returns to its idle
        // look and clears vcodeCounting, which is the only place the flag drops and lets getVcode
        // and setVcodeBtnState run again.
        if (left > 0) {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
            getVcodeButton.setTextColor(Color.rgb(255, 255, 255));
            getVcodeButton.setText(String.format(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times")), left));
        } else {
            getVcodeButton.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
            getVcodeButton.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
            vcodeCounting = false;
        }
    }

    //绑定帐号
    private void accountBind() {
        // The fields are read on the main thread before the worker starts, and the worker uses
        // these local copies rather than the views.
        String name = this.nameEdit.getText().toString().trim();
        final String pw = this.pwEdit.getText().toString().trim();
        final String vcode = this.vcodeEdit.getText().toString().trim();
        // Checks run in the order name, password, code; the first empty field toasts its message
        // and nothing is sent.
        if (name == null || "".equals(name)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
            return;
        }
        if (pw == null || "".equals(pw)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
            return;
        }
        if (vcode == null || "".equals(vcode)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> post = new HashMap<>();
                post.put("channelId", channelId + "");
                post.put("userName", name);
                // The password is RSA-encrypted with the public key cached for this channel under
                // "publicKey@" plus channelId; the name and the code are sent as entered.
                post.put("password", RSAUtils.encrypt(pw, MLSDK.getInstance().getCache("publicKey@" + channelId), "utf-8"));
                post.put("vcode", vcode);

                Map<String, String> header = MLHttpUtils.getHeaderParams();
                // The signature covers the body and the base headers and is keyed by the channel's
                // app key; X-App-Sign is added only after signing, so it is not part of its own
                // input.
                String sign = MLHttpUtils.Sign(post, header, MLSDK.getInstance().getCache("appKey@" + channelId));
                header.put("X-App-Sign", sign);

                // The loading dialog goes up before the blocking post, and the 12 at the end takes
                // it down on both success and failure.
                SendToHandler(11, getString(ResourceHelper.getIdentifier(BindAccountActivity.this, "R.string.ml_tt_login_9")));
                // HttpProxy.getResult is read right after sendPost returns true, and that reply
                // body goes to bindFinish on the main thread.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/BindUser", post, header)) {
                    SendToHandler(MSG_BINDPHONGUSER, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(BindAccountActivity.this, "R.string.ml_tt_login_17")));
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    /**
     * Encrypts with AESEncode; on any exception it prints the trace and returns an empty string,
     * so the caller stores an empty value instead of failing.
     */
    private String aes(String val) {
        try {
            AESEncode aes = new AESEncode();
            return aes.encrypt(val);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取验证码
    private void getVcode() {
        // While a countdown runs, a new code request is ignored.
        if (vcodeCounting)
            return;

        final String phone = this.nameEdit.getText().toString().trim();
        if (phone == null || "".equals(phone)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> post = new HashMap<>();
                post.put("channelId", channelId + "");
                post.put("sendTo", phone);
                // sysType tells the server which flow the code is for; FindPassword sends "Reset"
                // to the same endpoint.
                post.put("sysType", "BindUser");

                Map<String, String> header = MLHttpUtils.getHeaderParams();
                String sign = MLHttpUtils.Sign(post, header, MLSDK.getInstance().getCache("appKey@" + channelId));
                header.put("X-App-Sign", sign);

                SendToHandler(11, getString(ResourceHelper.getIdentifier(BindAccountActivity.this, "R.string.ml_tt_login_13")));

                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", post, header)) {
                    SendToHandler(16, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(BindAccountActivity.this, "R.string.ml_tt_login_19")));
                    // If a countdown is running, setting vcodeLeft to 1 makes it end on its next
                    // tick.
                    vcodeLeft = 1;
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    //获取验证码结束
    private void getVcodeFinish(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            // The countdown starts only after the server reports 200, and the server's msg is
            // toasted either way. A reply without result or msg throws JSONException, which is
            // only logged.
            if (json.getInt("result") == 200) {
                setVcodeBtnState(60);
            }

            SendToHandler(10, json.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //绑定帐号完成
    private void bindFinish(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            // On 200 the name and password are read again from the fields, AES-encrypted and saved
            // under username and password in AccountInfo; no toast is shown and the screen stays
            // open. Any other result toasts the server's msg.
            if (json.getInt("result") == 200) {
                String name = nameEdit.getText().toString().trim();
                String pw = pwEdit.getText().toString().trim();

                prefs.edit().putString("username", aes(name)).commit();
                prefs.edit().putString("password", aes(pw)).commit();
            } else {
                SendToHandler(10, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置验证码发送等待时间
    private void setVcodeBtnState(final int delay) {
        // Counts down on a worker thread at one tick per second, sending the value after each
        // decrement. For delay 60 it sends 59 at once and 0 about 59 s later. vcodeCounting and
        // vcodeLeft are set before the thread starts, so a second call finds the flag set.
        if (vcodeCounting)
            return;

        vcodeLeft = delay;
        vcodeCounting = true;
        new Thread() {
            @Override
            public void run() {
                while (vcodeLeft > 0) {
                    vcodeLeft--;
                    SendToHandler(14, Integer.toString(vcodeLeft));
                    SystemClock.sleep(1000);
                }
            }
        }.start();
    }

    // 生命周期
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (vcodeCounting) {
            // Stores the absolute time at which the countdown would end; e.g. vcodeLeft 42 at time
            // T stores T + 42000 ms.
            prefs.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + vcodeLeft * 1000).commit();
            vcodeLeft = 0; // ends the countdown thread; a reopened screen resumes from the stored time
        } else {
            // 0 marks that no countdown is running; onCreate then computes a negative remaining
            // time and starts none.
            prefs.edit().putLong("vCodeLeftTime", 0l).commit();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is only logged, and InitCtrls then finds null views.
            setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_bind_phone_user"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // prefs must be set before the countdown is restored below and before onDestroy writes to
        // it. The same AccountInfo file is used by FindPassword, which uses a separate countdown
        // key.
        prefs = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
        InitCtrls();
        BindEvent();

        // Resumes a countdown from an earlier instance: an end time of T + 42000 read at T + 10500
        // leaves 31500 ms, i.e. 31 seconds after integer division. With under one second left,
        // nothing resumes.
        long vcodeTime = prefs.getLong("vCodeLeftTime", 0l);
        long now = System.currentTimeMillis();
        long leftTime = vcodeTime - now;
        if (leftTime >= 1000) {
            setVcodeBtnState((int)leftTime / 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen is left through the cancel button; other keys
        // return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
