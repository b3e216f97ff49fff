/*
 * Calls a TapTap helper class by reflection, so the SDK runs whether or not that class is on the
 * classpath. initTapTap loads the class and runs its init; the other methods do nothing until that
 * load has succeeded, and every failure is printed or swallowed.
 */
package com.melredor.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Method;

public class TapInvokeUtils {

    public static Class<?> tapUtilsClass;

    /**
     * 初始化
     */
    public static void initTapTap(Activity activity, String ClientId ,String ClientToken) {
        try {
            // Assigned before the method lookup, so a missing init method still leaves the class
            // set for later calls.
            tapUtilsClass = Class.forName("com.taptap.utils.TapUtils");
            Method m = tapUtilsClass.getDeclaredMethod("init", Activity.class , String.class , String.class);
            m.invoke(tapUtilsClass, activity , ClientId ,ClientToken);
        }  catch (Exception e) {
            e.printStackTrace();
        }  catch (Throwable e) {

        }
    }

    /**
     * 打开当前游戏评论
     */
    public static void openReviewInTapTap(Activity activity, String packageName) {
        if (tapUtilsClass == null) {
            return;
        }
        try {
            Method m = tapUtilsClass.getDeclaredMethod("openReviewInTapTap", Activity.class, String.class);
            m.invoke(tapUtilsClass, activity, packageName);
        }  catch (Exception e) {
            e.printStackTrace();
        }   catch (Throwable e) {

        }
    }

    /**
     * update
     */
    public static void updateGame(Activity activity) {
        if (tapUtilsClass == null) {
            return;
        }
        try {
            Method m = tapUtilsClass.getDeclaredMethod("updateGame", Activity.class);
            m.invoke(tapUtilsClass, activity);
        }  catch (Exception e) {
            e.printStackTrace();
        }   catch (Throwable e) {

        }
    }
}
