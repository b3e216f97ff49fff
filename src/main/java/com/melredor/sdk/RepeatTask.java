package com.melredor.sdk;

final class RepeatTask implements Runnable {
    final MLSDK sdk;

    RepeatTask(com.melredor.sdk.MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        (new com.melredor.sdk.PingTask(this.sdk)).executeOnExecutor(com.melredor.sdk.utils.ThreadManager.getExecutor(), "");
        this.sdk.mainHandler.postDelayed(this, this.sdk.pingInterval);
    }
}
