/*
 * Shows the stored message as a long toast on the MLSDK's context, and does nothing when
 * getContext returns null.
 */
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
        if (this.sdk.getContext() != null) {
            Toast.makeText(this.sdk.getContext(), this.message, Toast.LENGTH_LONG).show();
        }

    }
}
