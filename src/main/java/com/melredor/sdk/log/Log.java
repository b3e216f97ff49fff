/*
 * Debug logging under a tag the caller chooses, gated on the same flag as LogUtil.
 */
package com.melredor.sdk.log;

/**
 * Tagged SDK log. Like LogUtil, nothing is written unless LogUtil.isDebug is on.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (LogUtil.isDebug) {
            android.util.Log.d(tag, msg);
        }
    }
}
