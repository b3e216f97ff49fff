/*
 * Looks up the advertising ID off the caller's thread and stores it on the MLSDK, using an empty
 * string on any failure, then sends message 33.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;

final class AdIdFetchTask implements Runnable {
    final MLSDK sdk;

    AdIdFetchTask(MLSDK sdk){
        this.sdk = sdk;
    }

    public final void run() {
        try {
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(this.sdk.getContext()).getId();
            this.sdk.setAdId(adId);
        } catch (Exception e) {
            this.sdk.setAdId("");
        }
        this.sdk.sendMessage(33, this.sdk.adId);
    }
}
