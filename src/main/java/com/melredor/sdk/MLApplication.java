/*
 * Application subclass that forwards attach, creation and configuration changes to the MLSDK
 * singleton, each time after the superclass has done its own work.
 */
package com.melredor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class MLApplication extends Application {
    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The system calls attachBaseContext before onCreate, so MLSDK receives the base context
        // before onAppCreate.
        MLSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLSDK.getInstance().onAppCreate(this);
    }
}
