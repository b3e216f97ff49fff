/*
 * Static shortcut to the application Context held by the MLSDK singleton, for code with no Context
 * of its own.
 */
package com.melredor.sdk.ball.utils;

import android.content.Context;

import com.melredor.sdk.MLSDK;

/**
 * 获取 Application：MLApplication.attachBaseContext 交给 MLSDK 保存的那一个。
 */
public class GetApplication {

    public static Context get() {
        return MLSDK.getInstance().getApplication();
    }
}
