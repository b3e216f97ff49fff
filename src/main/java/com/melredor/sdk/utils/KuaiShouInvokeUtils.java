/*
 * initKuaiShou loads a login class by name through reflection and keeps it in loginClass. login
 * forwards an Activity to it and returns at once if the class never loaded. In initKuaiShou only
 * an Exception is printed; any other Throwable is dropped.
 */
package com.melredor.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Method;

public class KuaiShouInvokeUtils {

    public static Class<?> loginClass ;

    public static void initKuaiShou(){
        try {
            loginClass = Class.forName("com.kuaishou.utils.KuaiShouLogin") ;
            Method method = loginClass.getDeclaredMethod("init") ;
            method.invoke(loginClass) ;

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
}
