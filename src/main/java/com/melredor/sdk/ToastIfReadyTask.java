package com.melredor.sdk;

import android.widget.Toast;

final class ToastIfReadyTask implements Runnable {
    final MLSDK sdk;
    private final String message;

    ToastIfReadyTask(MLSDK sdk, String message) {
        this.sdk = sdk;
        this.message = message;
    }

    public final void run() {
        if (MLSDK.getAccountPrefs(this.sdk) != null) {
            Toast.makeText(MLSDK.getAccountPrefs(this.sdk), this.message, 1).show();
        }

    }
}
