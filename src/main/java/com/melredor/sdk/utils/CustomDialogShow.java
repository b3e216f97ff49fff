/*
 * Dialog subclass whose show() surrounds the platform show with NavigationBarUtil calls on its own
 * window. setFullDialog keeps the navigation bar of a given dialog hidden.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class CustomDialogShow extends Dialog {
    public CustomDialogShow(Context context) {
        super(context);
    }

    public CustomDialogShow(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 全屏
     */
    public void setFullDialog(final Dialog dialog){
        if (dialog == null){
            return;
        }
        // Hides the navigation bar at once. The listener below reapplies fuller flags on every
        // system UI visibility change, so the bar does not stay visible: sticky immersive mode on
        // KitKat and later, low profile on older versions.
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        dialog.getWindow().getDecorView().setSystemUiVisibility(option);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                |View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION:
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN
                                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LOW_PROFILE;
                dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void show() {
        // focusNotAle runs before super.show(), and clearFocusNotAle runs after hideNavigationBar,
        // so these calls bracket the moment the dialog appears.
        NavigationBarUtil.focusNotAle(getWindow());
        super.show();
        NavigationBarUtil.hideNavigationBar(getWindow());
        NavigationBarUtil.clearFocusNotAle(getWindow());
    }
}
