/*
 * Screen that changes an account's password. Submit checks the three fields on the UI thread, then
 * a worker thread RSA-encrypts both passwords, signs the request and posts it. Every UI effect
 * comes back to the main thread as a message to handler, which shows toasts, opens and closes the
 * loading dialog and finishes the screen on a result-200 reply. The back key is swallowed, so only
 * the back button leaves.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password of an account (account, old password, new password). On success the reply,
 * a login reply like Register's, goes back to Login as result 15 with "regSucc", "username" and the
 * new "password".
 */
public class MotifyPassword extends MLBaseActivity {
    /**
     * Codes: 10 toast, 11 show the loading dialog, 12 close it, 15 the change-password reply.
     */
    public Handler handler = new Handler() {
        // The handler is created with the activity, so messages run on the main thread and the
        // worker thread never touches views directly.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(MotifyPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    // Any dialog already open is dismissed first, so repeated 11 messages never
                    // stack two dialogs.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // Skips showing once the activity is finishing, so no dialog opens on a window
                    // being torn down.
                    if (activity != null && !activity.isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(MotifyPassword.this, msg.obj.toString(), null, null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 15:
                    // obj is the raw reply string HttpProxy returned; ModifyFinish parses it.
                    ModifyFinish(msg.obj.toString());
                    break;
            }
        }
    };

    //UI控件
    public Button backButton;
    public Button submitButton;

    public EditText nameEdit;
    public EditText oldPwEdit;
    public EditText newPwEdit;

    public Activity activity;
    public Dialog loadingDialog;

    /**
     * Read once in onCreate; it is sent as channelId and keys the cached public key and app key.
     */
    public int channelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_modify"));
        this.activity = this;

        // Set before any submit can run, since the worker thread builds its cache keys from it.
        channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
        // Views are looked up before listeners are bound, since BindEvent uses the buttons.
        InitCtrls();
        BindEvent();
    }

    //初始化控件
    private void InitCtrls() {
        // Ids are resolved by name at runtime through ResourceHelper, not through R constants.
        this.backButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_modify_back"));
        this.submitButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_modify_submit"));

        this.nameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_modify_username"));
        this.oldPwEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_modify_old_pw"));
        this.newPwEdit = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_modify_new_pw"));
    }

    /** 绑定事件 */
    private void BindEvent() {
        this.backButton.setOnClickListener(this.clickListener);
        this.submitButton.setOnClickListener(this.clickListener);

        // The touch listener only swaps the background and returns false, so the click listener
        // still fires.
        this.submitButton.setOnTouchListener(this.touchListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Comparing ids lets one listener serve both buttons.
            if (v.getId() == backButton.getId()) {
                finish();
            } else if (v.getId() == submitButton.getId()) {
                // Drops a submit that comes within 1000 ms of the previous isFastClick call, so a
                // double tap sends one request.
                if (MLSdkUtils.isFastClick())
                    return;

                SubmitModifyPassword();
            }
        }
    };

    //按钮按下效果
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Pressed look on touch down; up or cancel restores the normal drawable.
                v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_2"));
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_1"));
            return false;
        }
    };

    //发送到消息队列
    private void SendToHandler(int flag, String obj) {
        // A fresh Message each time; obj is the text for 10 and 11, the reply for 15, and null for
        // 12.
        Message ms = new Message();
        ms.what = flag;
        ms.obj = obj;
        if (handler != null)
            handler.sendMessage(ms);
    }

    //提交修改密码请求
    private void SubmitModifyPassword() {
        // Read on the UI thread and captured as finals for the worker; trimming makes a field of
        // only spaces count as empty.
        final String account = nameEdit.getText().toString().trim();
        final String oldPassword = oldPwEdit.getText().toString().trim();
        final String newPassword = newPwEdit.getText().toString().trim();

        // Checks run in field order and stop at the first empty field, so only one toast shows.
        if ("".equals(account)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
            return;
        } else if ("".equals(oldPassword)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_modify_old_pw")));
            return;
        } else if ("".equals(newPassword)) {
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
            return;
        }

        // Encryption and network work run off the main thread; results come back only through
        // SendToHandler.
        new Thread() {
            @Override
            public void run() {
                // Both passwords are RSA-encrypted with the channel's cached public key, as on the
                // login and reset screens.
                String pubKey = MLSDK.getInstance().getCache("publicKey@" + channelId);
                // The body holds channelId, userName and the two encrypted passwords under
                // password and npassword.
                Map<String, String> post = new HashMap<>();
                post.put("channelId", channelId + "");
                post.put("userName", account);
                post.put("password", RSAUtils.encrypt(oldPassword, pubKey, "utf-8"));
                post.put("npassword", RSAUtils.encrypt(newPassword, pubKey, "utf-8"));

                Map<String, String> header = MLHttpUtils.getHeaderParams();
                // The signature covers post and the headers as they stand, so it is computed after
                // every field is in place; changing post after this line would leave the signature
                // stale.
                header.put("X-App-Sign", MLHttpUtils.Sign(post, header, MLSDK.getInstance().getCache("appKey@" + channelId)));

                // The dialog opens just before the request; the 12 sent after either outcome
                // closes it.
                SendToHandler(11, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_9")));
                // A true result passes HttpProxy's stored reply on for parsing; false shows the
                // ml_tt_login_7 message instead.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/ModifyPassword", post, header)) {
                    SendToHandler(15, HttpProxy.getResult());
                } else {
                    SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_7")));
                }
                SendToHandler(12, null);
            }
        }.start();
    }

    //修改密码完成
    private void ModifyFinish(String rsp) {
        try {
            // A body that is not JSON, or that lacks result, throws JSONException, which is only
            // printed, leaving the screen open with no message.
            JSONObject json = new JSONObject(rsp);
            // E.g. result 200 returns the reply, the name and the new password to the caller as
            // result code 15; any other code toasts the server's msg.
            if (json.getInt("result") == 200) {
                Intent intent = new Intent();
                intent.putExtra("regSucc", rsp);
                // Re-read from the fields at reply time and trimmed, like the submitted values.
                intent.putExtra("username", nameEdit.getText().toString().trim());
                intent.putExtra("password", newPwEdit.getText().toString().trim());
                // setResult has to come before finish for the caller to receive the data.
                setResult(15, intent);
                finish();
            } else {
                // A reply without msg also throws JSONException and ends in the catch.
                SendToHandler(10, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the destroyed window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key; leaving goes through backButton, which finishes without
        // setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
