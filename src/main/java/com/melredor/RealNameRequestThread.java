/*
 * Background thread that submits a full name and ID card number for real-name verification. It
 * signs the request, posts it, and reports through SendToHandler in a fixed order: 11 to show
 * loading, then 19 with the reply or 10 with a failure message, and always 12 last to dismiss
 * loading.
 */
package com.melredor;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

final class RealNameRequestThread extends Thread {
    RealNameRequestThread(RealNameActivity realNameActivity, String name, String idCard) {
        this.realNameActivity = realNameActivity;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public final void run() {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        params.put("fullName", name);
        params.put("idCard", idCard);
        params.put("accessToken", MLSDK.getInstance().getAccessToken());
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // The signature is computed over the finished params and the headers gathered so far, so
        // any field added after this line would not be covered by it.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
        realNameActivity.SendToHandler(11, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_4")));
        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", params, headers)) {
            realNameActivity.SendToHandler(19, HttpProxy.getResult());
        } else {
            realNameActivity.SendToHandler(10, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_5")));
        }
        realNameActivity.SendToHandler(12, null);
    }

    final RealNameActivity realNameActivity;
    private final String name;
    private final String idCard;

}
