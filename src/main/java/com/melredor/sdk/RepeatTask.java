package com.melredor.sdk;

final class RepeatTask implements Runnable {
    final MLSDK sdk;

    RepeatTask(com.melredor.sdk.MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        (new com.melredor.sdk.PingTask(this.sdk)).executeOnExecutor(MLSDK.getPingInterval(this.sdk), "");
        MLSDK.getHandler(this.sdk).postDelayed(this, MLSDK.getPingDelay(this.sdk));
    }
}
