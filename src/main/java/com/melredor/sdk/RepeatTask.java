/*
 * Starts one PingTask on the shared executor, then reposts itself on mainHandler after
 * pingInterval, so a ping starts once per interval.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.ThreadManager;

final class RepeatTask implements Runnable {
    final MLSDK sdk;

    RepeatTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        new PingTask(this.sdk).executeOnExecutor(ThreadManager.getExecutor(), "");
        this.sdk.mainHandler.postDelayed(this, this.sdk.pingInterval);
    }
}
