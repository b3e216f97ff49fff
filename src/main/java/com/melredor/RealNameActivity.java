/*
 * Collects a name and an ID card number and posts them, with the cached access token, to the login
 * server's RealName endpoint on a background thread. It then handles the JSON result on the main
 * thread. All cross-thread work goes through messageHandler with codes 10 (toast), 11 (show
 * loading dialog), 12 (hide it) and 19 (parse response); the worker posts 11, then 19 or 10, then
 * 12. On success it passes a saved login response to the UMLUser callback and may open the account
 * binding screen before closing. The back key is swallowed, so the cancel button, which ends the
 * process, is the other way out.
 */
package com.melredor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends MLBaseActivity {

    public Button cancelButton;
    public Button sureButton;
    public EditText nameEdit;
    public EditText idCardEdit;
    public String fullName;
    public String idCard;
    /**
     * Raw login response passed in through the intent. It is handed to the UMLUser callback only
     * after verification succeeds.
     */
    public String loginResponse;
    /**
     * True only when launched from the login flow and the cached bindUser flag for the current
     * channel is "true". In that case a successful verification also opens the binding screen.
     */
    public boolean bindAfterLogin;
    public TextView customServiceText;

    /**
     * Dialog shown while the request runs. It is replaced on each code 11 and dismissed on code 12
     * or in onDestroy.
     */
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置你的当前Activity界面 .xml的name来作为参数
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.ml_real_name"));

        cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_cancel"));
        sureButton = (Button) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.btn_sure"));
        nameEdit = (EditText) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDname"));
        idCardEdit = (EditText) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDcard"));
        try {
            // Turns the "联系客服" part of the layout text into a bold, coloured link with no
            // underline that submits a "kf" extra-data event. If the phrase is absent, indexOf
            // returns -1, setSpan throws, and the catch leaves the text plain.
            customServiceText = (TextView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_customservice"));
            String text = customServiceText.getText().toString();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(text);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    MLUserExtraData mlUserExtraData = new MLUserExtraData();
                    mlUserExtraData.setParam("eventName", "kf");
                    MLSDK.getInstance().submitExtraData(mlUserExtraData);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false);// 去掉下划线

                }
            };
            String linkText = "联系客服";
            int startPos = text.indexOf(linkText);
            // For a text "请联系客服", the phrase starts at index 1 and is 4 characters long, so the
            // spans cover 1 to 5 with exclusive ends.
            int endPos = startPos + linkText.length();
            spannableStringBuilder.setSpan(clickableSpan,
                    startPos,
                    endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    startPos,
                    endPos,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            customServiceText.setText(spannableStringBuilder);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff4953ab"));
            spannableStringBuilder.setSpan(colorSpan, startPos, endPos,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps to the ClickableSpan. The second setText
            // applies the colour span that was added after the first call, and the transparent
            // highlight hides the press flash.
            customServiceText.setMovementMethod(LinkMovementMethod.getInstance());
            customServiceText.setText(spannableStringBuilder);
            customServiceText.setHighlightColor(Color.TRANSPARENT);
        }catch (Exception e){e.printStackTrace();}
        bindAfterLogin = false;
        Intent intent = getIntent();
        loginResponse = intent.getStringExtra("loginResponse");
        if (null != intent.getStringExtra("fromActivity")){
            if (intent.getStringExtra("fromActivity").equalsIgnoreCase("login")){
                // The cache key is the field name joined to the channel id with "@", so the flag
                // is stored per channel.
                if (MLSDK.getInstance().getCache("userInfo.bindUser@"+ThirdGetParamsTool.getInstance().getChannel_Id()).equals("true")){
                    bindAfterLogin = true;
                }
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity returned by MLSDK's getContext() and this one, then ends
                // the process, so declining verification closes the app.
                MLSDK.getInstance().getContext().finish();
                RealNameActivity.this.finish();

                System.exit(0);
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // shows the matching toast instead of sending a request.
                fullName = nameEdit.getText().toString().trim();
                idCard = idCardEdit.getText().toString().trim();
                if (fullName == null || "".equals(fullName)){
                    RealNameActivity.this.postToHandler(10, RealNameActivity.this.getString(ResourceHelper.getIdentifier(RealNameActivity.this,"R.string.ml_RealNameActivity_2")));
                    return;
                }
                if (idCard == null || "".equals(idCard)){
                    RealNameActivity.this.postToHandler(10, RealNameActivity.this.getString(ResourceHelper.getIdentifier(RealNameActivity.this,"R.string.ml_RealNameActivity_3")));
                    return;
                }
                submitRealName(fullName,idCard);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }


    public final void submitRealName(final String fullName,final String idCard) {

        new Thread() {
            @Override
            public void run() {
                // Request body: the channel id as text, the two entered values, and the access
                // token cached for this channel.
                final Map params = new HashMap();
                params.put("channelId", "" + ThirdGetParamsTool.getInstance().getChannel_Id());
                params.put("fullName", fullName);
                params.put("idCard",idCard);
                params.put("accessToken",MLSDK.getInstance().getCache("userInfo.accessToken@"+ThirdGetParamsTool.getInstance().getChannel_Id()));
                Map headerMap  = MLHttpUtils.getHeaderParams();
                // The signature is computed from the completed params, the header map and the app
                // key cached for this channel, and is sent as the X-App-Sign header.
                headerMap.put("X-App-Sign", MLHttpUtils.Sign(params, headerMap, MLSDK.getInstance().getCache("appKey@"+ThirdGetParamsTool.getInstance().getChannel_Id())));
                // Code 11 is posted before the network call, so the loading dialog shows while
                // sendPost blocks this thread.
                RealNameActivity.this.postToHandler(11,RealNameActivity.this.getString(ResourceHelper.getIdentifier(RealNameActivity.this, "R.string.ml_RealNameActivity_4")));
                // A true return passes the body from HttpProxy.getResult() to the main thread as
                // code 19. A false return shows the generic failure toast.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", params, headerMap)) {
                    String localResult = HttpProxy.getResult();
                    RealNameActivity.this.postToHandler(19,localResult);
                }else{
                    RealNameActivity.this.postToHandler(10, RealNameActivity.this.getString(ResourceHelper.getIdentifier(RealNameActivity.this,"R.string.ml_RealNameActivity_5")));
                }
                // Always posted last. The main looper handles messages in order, so the dialog is
                // hidden after the result or error has been handled.
                RealNameActivity.this.postToHandler(12, null);
            }
        }.start();
    }


    private void postToHandler(final int type, final String text) {
        SendToHandler(type,text);
    }

    public final void SendToHandler(final int type, final String text) {
        Message localMessage = new Message();
        localMessage.what = type;
        localMessage.obj = text;
        if(messageHandler != null) {
            messageHandler.sendMessage(localMessage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes these key events, so the back key cannot dismiss the screen.
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME){
            // 点击返回按钮
            return true;
        }else{
            // 如果不是返回键,则传给系统处理
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Bound to the main looper, so toasts, dialogs and handleResponse run on the UI thread even
     * though the worker thread posts the messages.
     */
    public Handler messageHandler = new Handler(Looper
            .getMainLooper()) {// 定义消息处理

        @Override
        public void handleMessage(Message msg) {// 重写消息处理方法
            switch (msg.what) {// 判断标志位
                case 10:
                    Toast.makeText(RealNameActivity.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 11:
                    // Any earlier dialog is dismissed before a new one replaces it, so repeated
                    // submits do not leave dialogs stacked.
                    if (null != loadingDialog)// 判断对话框是否存在
                        loadingDialog.dismiss();
                    // 显示对话框
                    loadingDialog = LoadingDialog
                            .createLoadingDialog(RealNameActivity.this,
                                    getString(ResourceHelper
                                            .getIdentifier(RealNameActivity.this,
                                                    "R.string.ml_RealNameActivity_4")), null, null);
                    loadingDialog.show();
                    break;
                case 12:
                    // 关闭对话框
                    if (null != loadingDialog && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 19:
                    handleResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    public final void handleResponse(String response){
        try {
            JSONObject obj = new JSONObject(response);
            // The server's "result" field decides the outcome: 200 is success, and any other value
            // shows the server's "msg" text. A body that is not JSON or lacks these fields goes to
            // the catch.
            int result = obj.getInt("result");
            if (200 == result) {
                if (!StringUtils.isNullorEmpty(loginResponse)){
                    // The held login response reaches the UMLUser callback only at this point,
                    // after verification.
                    UMLUser.getInstance().getCall().onResponse(loginResponse);
                }
                if (bindAfterLogin){
                    Intent intent = new Intent(RealNameActivity.this, XFCenterActivity.class);
                    intent.putExtra("title","绑定账号" );
                    intent.putExtra("fromActivity","bindAccount");
                    startActivity(intent);
                }
                RealNameActivity.this.finish();
                overridePendingTransition(0, 0);
            } else {
                SendToHandler(10, obj.getString("msg"));
            }
        }catch (JSONException e){
            e.printStackTrace();
            // A malformed body gets the same failure text as a failed request.
            SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_RealNameActivity_5")));
        }

    }

}
