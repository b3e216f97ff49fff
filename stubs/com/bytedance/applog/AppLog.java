/*
 * STAND-IN for the ByteDance AppLog SDK (com.bytedance.applog), which no package registry serves.
 * It holds only the members that com.melredor.sdk.solnomex.ManweiSDK calls, with the signatures
 * those calls need. It sends nothing: AppLog keeps what it is told and writes it to
 * android.util.Log under the tag "AppLog", so a run shows the init, user id and the register and
 * purchase events. Put the real SDK in place of this stubs/ source root for a release build.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public final class AppLog {
    static final String TAG = "AppLog";

    static Context context;
    static InitConfig config;
    static String userUniqueId;
    static IOaidObserver oaidObserver;

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
        log("init " + config);
    }

    public static void onResume(Context context) {
        log("onResume " + (context == null ? null : context.getClass().getName()));
    }

    public static void onPause(Context context) {
        log("onPause " + (context == null ? null : context.getClass().getName()));
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        log("setUserUniqueID " + id);
    }

    /** Kept only: the stand-in has no OAID source, so the observer is never called. */
    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        log("setOaidObserver");
    }

    /** Writes to android.util.Log and, after init, to the logger given in the InitConfig. */
    static void log(String message) {
        Log.d(TAG, message);
        if (config != null && config.logger != null) {
            config.logger.log(message, null);
        }
    }
}
