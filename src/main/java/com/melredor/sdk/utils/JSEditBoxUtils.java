/*
 * Shrinks an activity's content view to the visible window height while the soft keyboard is up,
 * and restores it when the keyboard goes. A global layout listener calls adjustHeight on each
 * layout pass. adjustHeight measures with getVisibleHeight and acts only when that height changes.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class JSEditBoxUtils {
    public View contentView;
    public FrameLayout.LayoutParams contentParams;
    public int lastVisibleHeight;

    public JSEditBoxUtils(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        // Works on the first child of android.R.id.content; the cast below requires that child's
        // layout params to be FrameLayout.LayoutParams.
        contentView = frameLayout.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight();
            }
        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public final void adjustHeight() {
        int visibleHeight = getVisibleHeight();

        //布局未发生变化
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        int totalHeight = contentView.getRootView().getHeight();
        int heightDiff = totalHeight - visibleHeight;

        // More than a quarter of the root hidden counts as the keyboard being shown. With a 1920
        // root and 1100 visible, 820 > 480, so the height becomes 1100; with 1800 visible, 120 is
        // below the limit, so it is set to 1920.
        if (heightDiff > (totalHeight / 4)) {
            //键盘弹起
            contentParams.height = totalHeight - heightDiff;
        } else {
            //键盘隐藏
            contentParams.height = totalHeight;
        }
        contentView.requestLayout();
        lastVisibleHeight = visibleHeight;
    }

    //获取屏幕有效高度
    public final int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public static void assistActivity(Activity activity) {
        // The new instance is not stored; the listener registered by the constructor keeps it
        // reachable through the view tree.
        new JSEditBoxUtils(activity);
    }

}
