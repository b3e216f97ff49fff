/*
 * On each timer firing, asks MLSDK to schedule a ping with no delay.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class MLSDKTimerTask extends TimerTask {
    final MLSDK sdk;

    MLSDKTimerTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        this.sdk.schedulePing(0L);
    }
}
