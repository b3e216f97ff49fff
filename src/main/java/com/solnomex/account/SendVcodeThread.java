/*
 * Sends a registration verification-code request for one user name on its own thread. It reports
 * back through the given screen's handler with that screen's codes: 11 to open the dialog, then 16
 * with the reply or 10 with an error, then 12.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class SendVcodeThread extends Thread {
    final AccountRegist accountRegist;
    private final String username;

    SendVcodeThread(AccountRegist accountRegist, String username) {
        this.accountRegist = accountRegist;
        this.username = username;
    }

    public void run() {
        Map<String,String> bodyParams = new HashMap<String,String>();
        // Reads the channel and app key from MLSDK directly rather than from the per-channel cache
        // entries.
        bodyParams.put("channelId", MLSDK.getInstance().getCurrChannel()+"");
        bodyParams.put("sendTo", this.username);
        bodyParams.put("sysType", "Register");//SMSType 注册=Register ，代表是注册时发送短信验证码

        Map<String,String> headerParams = MLHttpUtils.getHeaderParams();
        String appKey = MLSDK.getInstance().getAppKey();
        headerParams.put("X-App-Sign",MLHttpUtils.Sign(bodyParams, headerParams, appKey));

        accountRegist.SendToHandler(11, accountRegist.getString(ResourceHelper.getIdentifier(accountRegist, "R.string.ml_tt_login_13")));
        if(HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/SendVerifyCode", bodyParams, headerParams))
        {
            accountRegist.SendToHandler(16, HttpProxy.getResult());
        }else{
            accountRegist.SendToHandler(10, accountRegist.getString(ResourceHelper.getIdentifier(accountRegist, "R.string.ml_tt_login_10")));
            // Shortening the countdown to its last second lets the code button unlock soon after a
            // failed send.
            accountRegist.vcodeLeftSeconds = 1;
        }
        accountRegist.SendToHandler(12, null);
    }
}
