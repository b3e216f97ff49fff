package com.melredor;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

final class RealNameRequestThread extends Thread {
    RealNameRequestThread(RealNameActivity realNameActivity, String str, String str2) {
        this.realNameActivity = realNameActivity;
        this.name = str;
        this.idCard = str2;
    }

    @Override
    public final void run() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        hashMap.put("fullName", name);
        hashMap.put("idCard", idCard);
        hashMap.put("accessToken", MLSDK.getInstance().getAccessToken());
        Map<String, String> hashMap2 = MLHttpUtils.getHeaderParams();
        hashMap2.put("X-App-Sign", MLHttpUtils.Sign(hashMap, hashMap2, MLSDK.getInstance().getAppKey()));
        RealNameActivity realNameActivity = this.realNameActivity;
        realNameActivity.SendToHandler(11, realNameActivity.getString(ResourceHelper.getIdentifier(realNameActivity, "R.string.ml_RealNameActivity_4")));
        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", hashMap, hashMap2)) {
            RealNameActivity realNameActivity2 = this.realNameActivity;
            realNameActivity2.SendToHandler(19, HttpProxy.getResult());
        } else {
            RealNameActivity realNameActivity3 = this.realNameActivity;
            realNameActivity3.SendToHandler(10, realNameActivity3.getString(ResourceHelper.getIdentifier(realNameActivity3, "R.string.ml_RealNameActivity_5")));
        }
        RealNameActivity realNameActivity4 = this.realNameActivity;
        realNameActivity4.SendToHandler(12, null);
    }

    final RealNameActivity realNameActivity;
    private final String name;
    private final String idCard;

}
