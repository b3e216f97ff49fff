/*
 * Static wrappers over android.util.Log that share one tag and drop every message while isDebug is
 * false.
 */
package com.melredor.sdk.log;

/**
 * SDK log under one tag. Nothing is written unless isDebug is on (MLSDK.setAppDebug).
 */
public class LogUtil {

    /**
     * Public and mutable: setting it switches output for both LogUtil and Log at once; it is off
     * by default, so nothing prints until it is set.
     */
    public static boolean isDebug = false;

    /**
     * Every message from this class appears under this tag in logcat.
     */
    private static final String TAG = "MLSDK";

    public static void d(String msg) {
        if (isDebug) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            android.util.Log.i(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            android.util.Log.v(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            android.util.Log.e(TAG, msg);
        }
    }
}
