/*
 * Static pixel helpers for the floating ball, all read from the given Context's resources.
 */
package com.melredor.menusdk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 悬浮球用到的尺寸工具。
 */
public class UiUtil {

    /**
     * 应用可用区域的宽高（不含系统栏），{宽, 高}。
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 虚拟导航键高度，资源不存在时为 0。
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such dimen.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dpValue * density + 0.5f);
    }
}
