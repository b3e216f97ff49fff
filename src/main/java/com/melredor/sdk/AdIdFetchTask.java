package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;

final class AdIdFetchTask implements Runnable {
    final MLSDK sdk;

    AdIdFetchTask(MLSDK sdk){
        this.sdk = sdk;
    }

    public final void run() {
        try {
            AdvertisingIdClient.AdInfo adInfo;
            String adId = (adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MLSDK.getAccountPrefs(this.sdk))).getId();
            MLSDK.handleRealNameResult(this.sdk,adId);
        } catch (Exception e) {
            MLSDK.handleRealNameResult(this.sdk,"");
        }
        MLSDK.setAdId2(this.sdk, MLSDK.getActivity(this.sdk));
    }
}
