package com.melredor.sdk;

import java.util.TimerTask;

final class MLSDKTimerTaskAlt extends TimerTask {
    final MLSDK sdk;

    MLSDKTimerTaskAlt(MLSDK sdk) {
        this.sdk = sdk;
    }

    public final void run() {
        MLSDK.getUpdatePackage(this.sdk);
    }
}
