/*
 * Forwards init, login and logout to a class loaded by name through reflection and held in
 * loginClass. init must run first, because until it loads the class, login and logout do nothing.
 * Every failure is caught, and none is printed except an Exception.
 */
package com.melredor.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Method;

public class HykbInvokeUtils {
    public static Class<?> loginClass ;

    /**
     * 初始化
     */
    public static void init(final Activity activity, String appId, int sdkModel){
        try {
            loginClass = Class.forName("com.hykb.utils.HaoYouKBaoLogin") ;
            // The method is looked up by exact parameter types, so the target's init must take
            // (Activity, String, int); invoke unboxes the boxed sdkModel.
            Method method = loginClass.getDeclaredMethod("init",Activity.class,String.class, int.class) ;
            method.invoke(loginClass, activity,appId,sdkModel) ;
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
    }

    /**
     * 登录
     */
    public static void login(final Activity activity) {
        if (loginClass == null) {
            return ;
        }
        try {
            Method method = loginClass.getDeclaredMethod("login",Activity.class) ;
            method.invoke(loginClass,activity) ;

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
    }


    /**
     * 注销
     */
    public static void logout(Activity activity) {
        if (loginClass == null) {
            return ;
        }
        try {
            Method method = loginClass.getDeclaredMethod("logout",Activity.class) ;
            method.invoke(loginClass, activity) ;

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
    }

}
