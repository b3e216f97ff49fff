/*
 * Contract a plugin implements to hear the host activity's lifecycle. Each method carries the same
 * arguments as the matching Activity callback, and none returns a value to the caller.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity life-cycle events that MLSDK passes on to the plugins.
 */
public interface MLActivityCallback {
    /**
     * Unlike Activity.onCreate, no saved-state Bundle is passed here.
     */
    public void onCreate();

    public void onStart();

    public void onRestart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onSaveInstanceState(Bundle outState);

    public void onConfigurationChanged(Configuration newConfig);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onNewIntent(Intent intent);
}
