/*
 * Static helpers around an Android activity: real screen size, dp/px conversion, a full-screen
 * check, display cutout detection, letting a window draw into the cutout, and a shared slot for
 * the current activity. isHasCutOut is the central check. On Android P and later it reads the
 * decor view's window insets. On older versions it picks a vendor probe by Build.MANUFACTURER, and
 * each probe uses reflection, a system feature or a framework resource and returns false on an
 * exception. getStatusBarHeight depends on isHasCutOut, so it reports a non-zero height only when
 * a cutout is found.
 */
package com.melredor.sdk.ball.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.melredor.sdk.log.Log;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 系统主要是关于对activity的操作
 */
public class SystemUtils {

    /**
     * Shared static slot written by setActivity and read by getActivity, with no synchronization.
     * It holds a strong reference to the activity until another one replaces it.
     */
    public static Activity currentActivity = null;

    /**
     * Reports a cutout when the framework string resource config_mainBuiltInDisplayCutout exists
     * and is non-empty. A missing resource gives id 0 and so returns false, and any exception also
     * returns false.
     */
    public static boolean samsungCutout(final Activity context) {
        try {
            String value = null;
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");

            if (resourceId > 0) {
                value = resources.getString(resourceId);
            }
            if (value != null && !TextUtils.isEmpty(value)) {
                return true;
            }
            return false;
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * On API 28 and later this lets content extend into the cutout on the short edges. Writing the
     * params back with setAttributes is what makes the window apply the change. Below P nothing
     * happens.
     */
    public static void enableDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 屏幕实际高
     */
    public static int getMaxHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics gives the full physical display size, including areas that system bars
        // cover.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 屏幕实际宽
     */
    public static int getMaxWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Returns the system status_bar_height dimension in pixels only when a cutout is detected.
     * With no cutout, a null activity or a missing resource, it returns 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        boolean hasCutOut = isHasCutOut(activity);
        int height = 0;
        if (hasCutOut) {
            Log.d("sdf001", "有刘海");
            if (activity == null) {
            } else {
                int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

                if (identifier > 0) {
                    height = activity.getResources().getDimensionPixelSize(identifier);
                    return height;
                }
            }
        }
        return height;
    }

    /**
     * Loads the vendor class through the activity's class loader and invokes its static
     * hasNotchInScreen method; the receiver argument is ignored for a static call. On devices
     * without the class the exception path returns false.
     */
    public static boolean hwCutout(Activity context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) (get.invoke(HwNotchSizeUtil));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses reflection to OR the hidden PRIVATE_FLAG_NO_MOVE_ANIMATION bit into the given params'
     * privateFlags. If any lookup fails, the exception is swallowed and the params stay unchanged.
     */
    public static void setCenter(WindowManager.LayoutParams mLayoutParams) {
        try {
            Class wmLayoutParamsCls = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsFiled = wmLayoutParamsCls.getField("privateFlags");

            int privateFlag = privateFlagsFiled.getInt(mLayoutParams);

            // The constant is a static field, so the instance passed to getInt is ignored.
            int noMoveAnimation = wmLayoutParamsCls.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION").getInt(mLayoutParams);

            privateFlag = privateFlag | noMoveAnimation;
            privateFlagsFiled.setInt(mLayoutParams, privateFlag);
        } catch (Exception e) {
        }
    }

    /**
     * Calls the vendor FtFeature.isFeatureSupport with the fixed mask 0x00000020 and returns its
     * answer. If the class or method is absent, it returns false.
     */
    public static boolean vivoCutout(Activity activity) {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the system property ro.miui.notch through the hidden SystemProperties.getInt. Only the
     * value 1 counts as a cutout, so an absent property (default 0) gives false.
     */
    public static boolean xiaomiCutout(Activity activity) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            //第二个参数是默认值
            int resultNum = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0);
            return resultNum == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * On P and later this returns true only if the root insets report a cutout with at least one
     * bounding rect. getRootWindowInsets is null before the view is attached, and the resulting
     * exception is caught, so an early call returns false. Below P it dispatches on the
     * manufacturer, ignoring case.
     */
    public static boolean isHasCutOut(Activity activity) {//在有刘海的才返回true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                LogUtil.d("VERSION_CODES.P");
                View decorView = activity.getWindow().getDecorView();
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {//刘海/水滴屏
                    List<Rect> boundingRects = displayCutout.getBoundingRects();
                    if (boundingRects != null && boundingRects.size() > 0) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            LogUtil.d("VERSION_CODES.P false");
            return false;
        }
        boolean flag = false;
        String manufacturer = Build.MANUFACTURER;
        // A null or empty manufacturer string gives false before any vendor probe runs.
        if (StringUtils.isNullorEmpty(manufacturer)) {
            return flag;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hwCutout(activity);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return xiaomiCutout(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return oppoCutout(activity);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return vivoCutout(activity);
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            return samsungCutout(activity);
        } else {//其他品牌视为无刘海
            flag = false;
        }
        return flag;
    }

    /**
     * Same setting as the Window overload, but it only changes the params object. The caller must
     * apply it, for example when adding or updating the view.
     */
    public static void enableDisplayCutoutMode(WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Scales by density and adds 0.5 so the int cast rounds to nearest: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * Returns whatever setActivity last stored, or null if it was never called.
     */
    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * 是否是全屏
     */
    public static boolean isFlag(Context context) {
        // True only for an Activity context whose window flags include FLAG_FULLSCREEN. Every
        // other context gives false.
        if (context instanceof Activity) {
            if ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Case-insensitive match of Build.MANUFACTURER against huawei. An exception, such as a null
     * manufacturer, gives false.
     */
    public static boolean isHuawei(Activity context) {
        try {
            String manufacturer = Build.MANUFACTURER;
            return manufacturer.equalsIgnoreCase("huawei");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 方法摘要：oppo判断是否刘海屏
     */
    public static boolean oppoCutout(Activity activity) {
        try {
            // Asks PackageManager for the vendor system feature. An exception gives false.
            PackageManager manager = activity.getPackageManager();
            return manager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Inverse of dip2px with the same rounding: 55 px at density 2.75 gives 20.0 + 0.5, which
     * truncates to 20 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (pxValue / dm.density + 0.5f);
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }
}
