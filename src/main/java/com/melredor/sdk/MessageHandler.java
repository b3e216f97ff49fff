/*
 * Dispatches MLSDK messages by their what code: 30 and 32 open custom dialogs from obj's text, 30
 * also passing the code, and 33 stores obj as the ad ID. obj must be non-null for these codes.
 */
package com.melredor.sdk;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final MLSDK sdk;

    MessageHandler(MLSDK sdk){
        this.sdk = sdk;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
            case 30:
                this.sdk.customDialog(message.what, message.obj.toString());
                break;
            case 32:
                this.sdk.customDialog(message.obj.toString());
                break;
            case 33:
                this.sdk.setAdId(message.obj.toString());
        }

    }
}
