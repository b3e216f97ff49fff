/*
 * Same as MLSDKTimerTask: each firing calls schedulePing with a zero delay.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class MLSDKTimerTaskAlt extends TimerTask {
    final MLSDK sdk;

    MLSDKTimerTaskAlt(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        this.sdk.schedulePing(0L);
    }
}
