/*
 * Reaches a login class by name through reflection, so this code runs whether or not that class is
 * packaged. initDouYin loads it into loginClass and calls its init. login and logout return at
 * once while loginClass is null.
 */
package com.melredor.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Method;

public class DouYinInvokeUtils {
    public static Class<?> loginClass ;
    public static void initDouYin(String clientKey){
        try {
            // loginClass is set as soon as the class loads, even if finding or calling init then
            // fails; if the class is absent it stays as it was.
            loginClass = Class.forName("com.douyin.utils.DouYinLogin") ;

            Method method = loginClass.getDeclaredMethod("init",String.class) ;

            // loginClass is passed as the receiver, which Method.invoke ignores when the target is
            // static.
            method.invoke(loginClass,clientKey) ;

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
    }


    public static void login(Activity activity) {
        if (loginClass == null) {
            return ;
        }
        try {
            Method method = loginClass.getDeclaredMethod("login",Activity.class) ;
            method.invoke(loginClass,activity) ;

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    public static void logout() {
        if (loginClass == null) {
            return ;
        }
        try {
            Method method = loginClass.getDeclaredMethod("clearDouYinAuthInfo") ;
            method.invoke(loginClass) ;

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
