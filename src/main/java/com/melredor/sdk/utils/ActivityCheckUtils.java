/*
 * Looks up each name in a fixed list of activity class names in the package manager, against the
 * calling app's own package; a lookup that throws counts as undeclared and is logged.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.util.Log;

/**
 * Checks that the activities the SDK starts are declared (copied) into the app's manifest.
 */
public class ActivityCheckUtils {

    /**
     * Fully qualified class names; ComponentName pairs each with the app's package, so the lookup
     * is against this app's manifest.
     */
    private static final String[] SDK_ACTIVITIES = {
            "com.melredor.NetActivity",
            "com.melredor.NetMessageActivity",
            "com.melredor.CustomerServiceActivity",
            "com.melredor.RealNameActivity",
            "com.melredor.sdk.ball.XFCenterActivity",
            "com.melredor.menusdk.KFActivity",
            "com.solnomex.account.Login",
            "com.solnomex.account.SmsLogin",
            "com.solnomex.account.AccountRegist",
            "com.solnomex.account.GeneralRegist",
            "com.solnomex.account.FindPassword",
            "com.solnomex.account.MotifyPassword",
            "com.solnomex.account.ServiceGame",
            "com.solnomex.account.SignUpActivity"
    };

    /**
     * Logs each SDK activity missing from the manifest; true when none is missing.
     */
    public static boolean isAllActivityCopy(Activity activity) {
        boolean allDeclared = true;
        for (String name : SDK_ACTIVITIES) {
            // getActivityInfo throws NameNotFoundException for a component the manifest lacks;
            // catching Exception treats any other failure as missing too.
            try {
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
            } catch (Exception e) {
                Log.e("MLSDK", "activity not declared in AndroidManifest.xml: " + name);
                // The loop continues rather than returning early, so every missing activity is
                // logged in one pass; two missing names give two log lines and false.
                allDeclared = false;
            }
        }
        return allDeclared;
    }
}
