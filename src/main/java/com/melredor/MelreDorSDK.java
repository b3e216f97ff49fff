/*
 * Game-facing facade over MLSDK that keeps no state of its own besides its own singleton. Each
 * lifecycle method looks up MLSDK.getInstance() at call time and passes its arguments on
 * unchanged. The game therefore calls these from the matching Activity callbacks, and calls init
 * with its Activity during start-up.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.melredor.sdk.MLSDK;

/**
 * The game's entry to the SDK: init and the activity's lifecycle, each handed on to MLSDK.
 */
public class MelreDorSDK {

    public static MelreDorSDK instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the public
     * field can also be read directly, and is null until this has run once.
     */
    public static MelreDorSDK getInstance() {
        if (instance == null) {
            instance = new MelreDorSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        MLSDK.getInstance().init(activity);
    }

    public void onCreate() {
        MLSDK.getInstance().onCreate();
    }

    public void onStart() {
        MLSDK.getInstance().onStart();
    }

    public void onPause() {
        MLSDK.getInstance().onPause();
    }

    public void onResume() {
        MLSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        MLSDK.getInstance().onNewIntent(intent);
    }

    public void onStop() {
        MLSDK.getInstance().onStop();
    }

    public void onDestroy() {
        MLSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        MLSDK.getInstance().onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MLSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
