/*
 * Picks the agreement or privacy page address from the channel's cached main host and passes it to
 * NetMessageActivity as the url and title extras.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ThirdGetParamsTool;

/**
 * Shows the service agreement (extra "from" = "service", or none) or the privacy policy ("privacy")
 * in NetMessageActivity's web page, at the addresses SmsLogin builds.
 */
public class ServiceGame extends NetMessageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int channelId = ThirdGetParamsTool.getInstance().getChannel_Id();
        String host = MLSDK.getInstance().getCache("mainHost@" + channelId);
        Intent intent = getIntent();
        // Only the exact value privacy selects the privacy page; any other value, including null,
        // gets the agreement.
        if ("privacy".equals(intent.getStringExtra("from"))) {
            // E.g. channel 7 and host h give h/v3/uc/privacy?channelId=7&bar=0.
            intent.putExtra("url", host + "/v3/uc/privacy?channelId=" + channelId + "&bar=0");
            intent.putExtra("title", "隐私政策");
        } else {
            intent.putExtra("url", host + "/v3/uc/agreement?channelId=" + channelId + "&bar=0");
            intent.putExtra("title", "服务协议");
        }
        // The extras are put on the intent before super.onCreate runs, so they are already in
        // place when the parent starts.
        super.onCreate(savedInstanceState);
    }
}
